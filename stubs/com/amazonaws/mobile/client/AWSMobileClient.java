// Stand-in for the AWS mobile client (com.amazonaws.mobile.client, aws-android-sdk): the real one needs Amazon's
// Cognito, which can't be had here. It only hands the callers a configuration and a credentials provider for the
// TransferUtility stand-in, which uploads to the backend stand-in instead of S3.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;

public class AWSMobileClient {

    private static AWSMobileClient instance;
    private final AWSConfiguration configuration = new AWSConfiguration();
    private final AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider();

    private AWSMobileClient() {
    }

    public static synchronized AWSMobileClient getInstance() {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
        return instance;
    }

    /** initialize(context).execute(): nothing to start here. */
    public InitializeBuilder initialize(Context context) {
        return new InitializeBuilder();
    }

    public AWSConfiguration getConfiguration() {
        return configuration;
    }

    public AWSCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public static class InitializeBuilder {

        public void execute() {
        }
    }
}
