package com.alvavex.svenbenny.serviceplus;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;

import java.io.IOException;

/**
 * Stores the app config response and posts a completion event for success or failure.
 */
final class AppConfigResponseHandler extends com.f.a.a.d_2 {

    final ServicePlusManager manager;

    AppConfigResponseHandler(final ServicePlusManager servicePlusManager) {
        super();
        this.manager = servicePlusManager;
    }

    @Override
    public final void a(final String response) {
        try {
            // The raw tree is saved before the typed parse, so a mapping failure can follow an
            // already stored response.
            this.manager.saveAppConfig(this.manager.objectMapper.readTree(response));
            this.manager.appConfig = this.manager.objectMapper.readValue(response, AppConfig.class);
            // The config is marked up to date only after both the save and the parse succeeded.
            this.manager.appConfig.setUpToDate(true);
            ServicePlusManager.access$2000(this.manager, false);
            ServicePlusManager.access$2400(this.manager, true);
            ServicePlusManager.access$1900(new ServicePlusGetAppConfigCompleteEvent());
        } catch (JsonParseException e) {
            ServicePlusManager.access$2300(new ServicePlusGetAppConfigCompleteEvent(e));
        } catch (JsonMappingException e) {
            ServicePlusManager.access$2300(new ServicePlusGetAppConfigCompleteEvent(e));
        } catch (IOException e) {
            ServicePlusManager.access$2300(new ServicePlusGetAppConfigCompleteEvent(e));
        }

    }

    @Override
    public final void a(final Throwable throwable, final String message) {
        ServicePlusManager.access$2000(this.manager, false);
        // When a config is already held, the failure event also reports whether that config is
        // stale, via !isUpToDate().
        if (this.manager.appConfig != null)
            ServicePlusManager.access$2300(new ServicePlusGetAppConfigCompleteEvent(new Exception(throwable), !this.manager.appConfig.isUpToDate()));
        else
            ServicePlusManager.access$2300(new ServicePlusGetAppConfigCompleteEvent(new Exception(throwable)));
    }
}
