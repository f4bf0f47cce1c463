/*
 * Stand-in for com.google.android.gms.tasks.Task (play-services tasks, not served): the result of
 * an asynchronous call, with only the members the app calls. Listeners run on the main looper.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
