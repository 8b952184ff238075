// Stand-in for the AWS SDK's AmazonS3Client (com.amazonaws.services.s3): the real one talks to Amazon's S3, which
// can't be had here. The TransferUtility stand-in takes it and sends to the backend stand-in's media store instead.
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;

public class AmazonS3Client {

    public AmazonS3Client(AWSCredentialsProvider credentialsProvider) {
    }
}
