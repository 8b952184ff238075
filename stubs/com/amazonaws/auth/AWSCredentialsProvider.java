// Stand-in for the AWS SDK's credentials provider (com.amazonaws.auth): an empty token passed from
// AWSMobileClient.getCredentialsProvider() to new AmazonS3Client(...); the backend stand-in needs no credentials.
package com.amazonaws.auth;

public class AWSCredentialsProvider {
}
