/*
 * Runs one signing pass with fixed Windows paths, signing the .img files of the workspace
 * directory into its alreadySign folder with the QRSign key, then logs the returned code and
 * message.
 */
package com.belrivio.commonpos;

public class Main 
{
	private static final String TAG = "SignTool";

	public static void main( String[] args ) throws Exception
	{
		Log.d(TAG, "Hello world!" );

		try {
			CommonPosUtils com = new CommonPosUtils();			
			String[] ret = com.sign("D:/eclipse-workspace/UmsSignTool/QRSign/ums.key", "D:/eclipse-workspace/UmsSignTool",
					"D:/eclipse-workspace/UmsSignTool/alreadySign");
			
			// sign returns a two-element array on success and on failure alike, so ret[0] and
			// ret[1] are always set here.
			Log.d(TAG, "returnCode:" + ret[0]);
			Log.d(TAG, "returnMsg:" + ret[1]);			
						
			Log.d(TAG, "\n\n\n\n");
			
		}  catch (Exception ex) {
		}
		
	}
}
