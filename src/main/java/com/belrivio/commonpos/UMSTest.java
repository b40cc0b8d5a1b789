/*
 * Command-line entry point that passes a key path, a source directory and a target directory to
 * CommonPosUtils.sign and logs the code and message it returns.
 */
package com.belrivio.commonpos;

public class UMSTest {

    private static final String TAG = "UMSTEST";

    private static void usage() {
        System.err.println("Usage: SignQR[privatekey.rsa] [srcDir] [tarDir] ");
        System.exit(2);
    }

    public static void main(String[] args) throws Exception {
        Log.d(TAG, "SignQR start");
        // usage() exits with status 2, so the args reads below only run when at least three
        // arguments were given.
        if (args.length < 3) {
            usage();
        }

        Log.d(TAG, "args[0]:" + args[0]);
        Log.d(TAG, "args[1]:" + args[1]);
        Log.d(TAG, "args[2]:" + args[2]);

        String privatekey = args[0];
        String srcDir = args[1];
        String tarDir = args[2];
        CommonPosUtils com = new CommonPosUtils();

        String[] ret = com.sign(privatekey, srcDir, tarDir);

        Log.d(TAG, "returnCode:" + ret[0]);
        Log.d(TAG, "returnMsg:" + ret[1]);

        Log.d(TAG, "\n\n\n\n");
    }
}
