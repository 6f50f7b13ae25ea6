package com.alvavex.svenbenny.serviceplus;

/**
 * Only the outcome reaches the task. The response body and error detail are dropped.
 */
public final class TaskResponseHandler extends com.f.a.a.d_2 {
    
    final ServicePlusManager manager;
    final ServicePlusTask task;

    public TaskResponseHandler(final ServicePlusManager servicePlusManager, final ServicePlusTask servicePlusTask) {
        super();
        this.manager = servicePlusManager;
        this.task = servicePlusTask;
    }

    @Override
    public final void a(final String response) {
        this.task.onSuccess();
    }

    @Override
    public final void a(final Throwable throwable, final String message) {
        this.task.onFailure();
    }
}
