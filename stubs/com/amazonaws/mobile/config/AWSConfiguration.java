// Stand-in for the AWS SDK's AWSConfiguration (com.amazonaws.mobile.config): an empty token passed from
// AWSMobileClient.getConfiguration() to TransferUtility.builder().awsConfiguration(...); nothing is read from it.
package com.amazonaws.mobile.config;

public class AWSConfiguration {
}
