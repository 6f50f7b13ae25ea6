/*
 * Handles the library response and keeps expiry dates across responses through shared preferences.
 * After the tree is saved and a Library is mapped, a response listing expired products has its
 * expiry_dates node stored, and one listing none gets the stored dates merged into the mapped
 * object. The result passes through filterExpiredProducts and becomes the manager's library,
 * marked up to date, and a success event is posted. Errors post a failure event instead.
 */
package com.alvavex.svenbenny.serviceplus;

import android.content.Context;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetLibraryCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.io.IOException;

final class LibraryResponseHandler extends TextHttpResponseHandler {
    
    final ServicePlusManager manager;

    LibraryResponseHandler(final ServicePlusManager servicePlusManager) {
        super();
        this.manager = servicePlusManager;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, String response) {
        // Cleared before any parsing, so every outcome of onSuccess, including a thrown parse
        // error, leaves the flag false.
        this.manager.libraryLoading = false;
        try {
            this.manager.saveLibrary(this.manager.objectMapper.readTree(response));
            final Library library = this.manager.objectMapper.readValue(response, Library.class);
            if (library.getExpiredProducts() != null) {
            
                /* the response has expired products: store its expiry dates */
                JsonNode jsonNode = this.manager.objectMapper.readTree(response);
                ObjectNode oNode = this.manager.objectMapper.createObjectNode();
                oNode.put("expiry_dates", jsonNode.get("expiry_dates"));
                // Stored as a one-field object so it can later be merged straight onto a Library;
                // apply writes in the background.
                this.manager.context.getSharedPreferences("Expired_issues_pref", Context.MODE_PRIVATE).edit().putString("Expired_issues_key", oNode.toString()).apply();
            } else {
            
                /* no expired products in the response: apply the stored expiry dates, if any */
                final String storedExpiryDates = this.manager.context.getSharedPreferences("Expired_issues_pref", Context.MODE_PRIVATE).getString("Expired_issues_key", null);
                if (storedExpiryDates != null)
                    this.manager.objectMapper.readerForUpdating(library).readValue(storedExpiryDates);
            }
            
            // If any earlier step throws, manager.library keeps its previous value.
            this.manager.library = this.manager.filterExpiredProducts(library);
            this.manager.library.setUpToDate(true);
            ServicePlusManager.postSuccess(new ServicePlusGetLibraryCompleteEvent());
        } catch (JsonParseException e) {
            ServicePlusManager.postFailure(new ServicePlusGetLibraryCompleteEvent(e));
        } catch (JsonMappingException e) {
            ServicePlusManager.postFailure(new ServicePlusGetLibraryCompleteEvent(e));
        } catch (IOException e) {
            ServicePlusManager.postFailure(new ServicePlusGetLibraryCompleteEvent(e));
        }

    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String response, final Throwable throwable) {
        this.manager.libraryLoading = false;
        if (this.manager.library != null) {
            // The flag passed is the negation of the held library's isUpToDate.
            ServicePlusManager.postFailure(new ServicePlusGetLibraryCompleteEvent(new Exception(throwable), !this.manager.library.isUpToDate()));
        } else 
            ServicePlusManager.postFailure(new ServicePlusGetLibraryCompleteEvent(new Exception(throwable)));
    }
}
