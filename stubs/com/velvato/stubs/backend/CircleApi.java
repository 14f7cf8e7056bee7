/*
 * Stands in for the app's backend API server: the endpoints of the circle feed: timeline, likes, comments, publishing, notices.
 */
package com.velvato.stubs.backend;

class CircleApi {

    static void init() {
    }
}
