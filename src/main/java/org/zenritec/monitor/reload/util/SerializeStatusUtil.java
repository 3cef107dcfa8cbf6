/*
 * Keeps one marker file as an on/off status flag: saveFile creates it, deleteFile removes it and
 * fileExist tests it, all on a path fixed once when the class loads.
 */
package org.zenritec.monitor.reload.util;

import java.io.File;
import java.io.IOException;

import org.zenritec.sdk.toolkit.util.file.FileToolUtil;

public abstract class SerializeStatusUtil {

    private static final String fileName = "statusflag.lock";

    private static String path = System.getenv().get( "MATRIX_PRIVDATA_DIR" );

    static {
        // The environment variable is tried first and the system property second; only a path from
        // the environment gets the healthcheck subdirectory, and finding neither makes class
        // initialization fail.
        if ( path == null ) {
            path = System.getProperty( "MATRIX_PRIVDATA_DIR" );
            if ( path == null ) {
                throw new IllegalArgumentException( "cann't find MATRIX_PRIVDATA_DIR" );
            }
        } else {
            path += File.separator + "healthcheck";
        }
    }

    /**
     * Must stay below the static block, because static initializers run in textual order and path
     * has to be adjusted before it is combined here.
     */
    private static String filePath = path + File.separator + fileName;

    private SerializeStatusUtil() {
    }


    public static boolean saveFile() {
        try {
            return FileToolUtil.createAbsentFile( filePath );
        } catch ( IOException e ) {
            System.out.println( "Failed to create file : filePath = " + filePath + ", errMsg = " + e.getMessage() );
            return false;
        }
    }

    public static boolean deleteFile() {
        return FileToolUtil.deleteFile( filePath );
    }

    public static boolean fileExist() {
        return FileToolUtil.isExistFile( filePath );
    }


}
