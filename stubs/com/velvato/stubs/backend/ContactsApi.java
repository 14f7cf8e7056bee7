/*
 * Stands in for the app's backend API server: the endpoints of contacts: address book, friends, friend requests, client groups, phone-contact matching.
 */
package com.velvato.stubs.backend;

class ContactsApi {

    static void init() {
    }
}
