/*
 * Wraps a camera object id and loads its native object info from the PTP library only when first
 * needed. getObjectInfo is the single fetch point, and getFileName, getObjectFormat and isMovie
 * all go through it. The fetched info and the decoded name are cached in fields, so later calls
 * reuse them without asking the camera again.
 */
package com.jalvebex.bridge;

import com.jalvebex.ptp.ObjectInfo.ObjectInfoByReference;
import com.jalvebex.ptp.PtpLibrary;

public class CameraFile
{
	/**
	 * Decoded file name, set by the first successful getFileName call; it stays null while
	 * decoding fails, so each later call tries again.
	 */
	private String				fileNameCache;
	private int					objectId;
	/**
	 * Null until it is fetched or supplied, and it stays null when the fetch fails, so
	 * getObjectInfo retries on the next call.
	 */
	private ObjectInfoByReference	objectInfo;

	/** A camera file is uniquely identified by its object id.
	 * Creating an instance using this constructor does not fetch file information from the camera (but if the instance
	 * is created based on an ObjectInfo reference, the file info is present).
	 * @param objectId
	 */
	public CameraFile(int objectId)
	{
		this.objectId = objectId;
		this.objectInfo = null;
	}
	/**
	 * Create a <code>CameraFile</code> based on an existing <code>ObjectInfo</code> reference
	 * @param objectInfo
	 */
	public CameraFile(ObjectInfoByReference objectInfo) {
		this.objectInfo = objectInfo;
		// The id is taken from the struct so both fields agree; a null argument throws here.
		this.objectId = objectInfo.objectId;
	}
	public String getFileName() {
                if (fileNameCache == null) {
                    try{
                        // getObjectInfo may return null (id 0 or a failed fetch); the field access
                        // then throws, the catch below handles it, and the method returns null.
                        fileNameCache = NativeStrings.readString(getObjectInfo().fileName, getObjectInfo().fileNameLength);
                    }  catch(Exception e){
                        e.printStackTrace();
                        
                    }
                }
		return fileNameCache; 
	}
	/** Retrieves file information of the object with the given <code>objectId</code> from the camera.
	 * @param objectId
	 * @return the object info, or null if file information could not be retrieved
	 */
	private static ObjectInfoByReference fetchObjectInfo(int objectId) {
		ObjectInfoByReference ref = new ObjectInfoByReference();
		// The native call fills ref in place; only the return code tells whether its contents can
		// be used.
		int rc = PtpLibrary.INSTANCE.PtpGenericInterface_GetObjectInfo(objectId, ref);
		if (rc!=PtpLibrary.PTP_Response_OK)
			return null;
		return ref;
	}
	/** Returns the object info reference for this file, retrieving the information from the camera if necessary
	 * @return object info for this <b>CameraFile</b>
	 */
	public ObjectInfoByReference getObjectInfo() {
		if (objectInfo!=null) 
			return objectInfo;
		// Id 0 is treated as no object, so no fetch is attempted.
		if (objectId==0) 
			return null;
		objectInfo = fetchObjectInfo(objectId);
		return objectInfo;
	}
	public boolean isMovie() {
		// A file whose info can't be fetched reports format 0, and that 0 is passed to the native
		// check as is.
		return isMovieFormat(getObjectFormat());
	}
	
	public static boolean isMovieFormat(int objectFormat){
	    return PtpLibrary.INSTANCE.PtpGenericInterface_IsMovieFormat(objectFormat) > 0;
	}
	
	public int getObjectFormat() {
		ObjectInfoByReference objectInfo = getObjectInfo();
		if (objectInfo!=null) 
			return objectInfo.objectFormat;
		else
			return 0;
	}
	public int getObjectId() {
		return objectId;
	}
}
