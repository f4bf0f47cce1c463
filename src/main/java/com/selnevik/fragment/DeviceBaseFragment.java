package com.selnevik.fragment;

/**
 * Base of the add-device and Wi-Fi setup screens.
 */
public class DeviceBaseFragment extends SelnevikBaseFragment {
}
