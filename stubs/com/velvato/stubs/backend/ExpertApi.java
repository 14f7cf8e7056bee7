/*
 * Stands in for the app's backend API server: the endpoints of the expert homepage, profile edits, cases, publications, honours, reviews, certification.
 */
package com.velvato.stubs.backend;

class ExpertApi {

    static void init() {
    }
}
