/*
 * Jackson TypeReference subclass that keeps the generic type List<ServicePlusIssue>, so readValue
 * builds ServicePlusIssue elements.
 */
package com.alvavex.svenbenny.serviceplus;

import com.fasterxml.jackson.core.type.TypeReference;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;

import java.util.List;

final class IssueListTypeReference extends TypeReference<List<ServicePlusIssue>> {
    final IssueListResponseHandler outer;
    
    IssueListTypeReference(IssueListResponseHandler outer){
        super();
        this.outer = outer;
    }
}
