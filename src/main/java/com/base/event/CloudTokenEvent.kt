package com.base.event

/**
 * Posted once the cloud login has stored "Cloud_token" in the memory cache.
 */
class CloudTokenEvent
