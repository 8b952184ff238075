// Stand-in for the AWS SDK's TransferState (com.amazonaws.mobileconnectors.s3.transferutility): the states the
// TransferUtility stand-in reports to a TransferListener.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
