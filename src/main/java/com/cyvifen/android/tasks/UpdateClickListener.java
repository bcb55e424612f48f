package com.cyvifen.android.tasks;

import android.view.View;

/**
 * Button handler that starts the Worker with the "update_application" action.
 */
class UpdateClickListener implements View.OnClickListener {

    final UpdateApplicationRequest request;

    UpdateClickListener(UpdateApplicationRequest request) {
        this.request = request;
    }

    @Override
    public void onClick(View view) {
        Manager.startWorker("update_application");
    }
}
