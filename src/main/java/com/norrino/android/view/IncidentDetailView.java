/*
 * Screen contract with separate loaders for detail and comments, and status callbacks for detail,
 * comment fetch and comment post.
 */
package com.norrino.android.view;

public interface IncidentDetailView extends BaseView {
    void showLoader();

    void hideLoader();

    void getIncidentDetailResponse(int code, String message);

    void getCommentResponse(int code, String message);

    void postCommentResponse(int code, String message);

    void showLoaderComment();

    void hideLoaderComment();
}
