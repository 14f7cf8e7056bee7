/*
 * Stands in for the app's backend API server: the endpoints of documents, fee windows in chat and bids and tenders.
 */
package com.velvato.stubs.backend;

class DocsApi {

    static void init() {
    }
}
