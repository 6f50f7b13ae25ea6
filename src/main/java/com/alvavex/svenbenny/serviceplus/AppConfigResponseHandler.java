/*
 * Receives the app-config HTTP response for a ServicePlusManager and updates the manager's shared
 * state. On success the body goes to saveAppConfig as a JSON tree and is mapped to an AppConfig
 * marked up to date; configLoading is cleared, appConfigLoaded is set and a success event is
 * posted. A parse or mapping error instead clears configLoading and posts a failure event carrying
 * the exception, and an HTTP failure does the same.
 */
package com.alvavex.svenbenny.serviceplus;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.io.IOException;

final class AppConfigResponseHandler extends TextHttpResponseHandler {

    final ServicePlusManager manager;

    AppConfigResponseHandler(final ServicePlusManager servicePlusManager) {
        super();
        this.manager = servicePlusManager;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final String response) {
        try {
            // The body is parsed twice, and the tree is saved before mapping: a body that is valid
            // JSON but does not map to AppConfig is still saved, while the previous appConfig
            // stays in place.
            this.manager.saveAppConfig(this.manager.objectMapper.readTree(response));
            this.manager.appConfig = this.manager.objectMapper.readValue(response, AppConfig.class);
            this.manager.appConfig.setUpToDate(true);
            this.manager.configLoading = false;
            this.manager.appConfigLoaded = true;
            ServicePlusManager.postSuccess(new ServicePlusGetAppConfigCompleteEvent());
        } catch (JsonParseException e) {
            this.manager.configLoading = false;
            ServicePlusManager.postFailure(new ServicePlusGetAppConfigCompleteEvent(e));
        } catch (JsonMappingException e) {
            this.manager.configLoading = false;
            ServicePlusManager.postFailure(new ServicePlusGetAppConfigCompleteEvent(e));
        } catch (IOException e) {
            this.manager.configLoading = false;
            ServicePlusManager.postFailure(new ServicePlusGetAppConfigCompleteEvent(e));
        }

    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String message, final Throwable throwable) {
        this.manager.configLoading = false;
        // When a config is already held, the event also gets the negation of its isUpToDate flag,
        // so a config that onSuccess marked up to date yields false.
        if (this.manager.appConfig != null)
            ServicePlusManager.postFailure(new ServicePlusGetAppConfigCompleteEvent(new Exception(throwable), !this.manager.appConfig.isUpToDate()));
        else
            ServicePlusManager.postFailure(new ServicePlusGetAppConfigCompleteEvent(new Exception(throwable)));
    }
}
