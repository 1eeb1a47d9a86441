/*
 * Finds PKCS#12 files and their password files on disk. One method lists the base names of the
 * .pfx files in a directory. Others open a named .pfx, by directory and base name or by full path,
 * or read the password from the .txt file with the same base name. Lookups that find nothing, or
 * fail to open a file, return null rather than throw, and any stream they return is the caller's
 * to close.
 */
package com.belviria.app.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PfxUtil {

    /**
     * Returns names without the extension, e.g. "ann.pfx" gives "ann"; the match is
     * case-sensitive, so "ann.PFX" is skipped, and a path that is missing or not a directory gives
     * an empty list.
     */
    public static List<String> getPfxFileName(final String pfxDirectory) {

        List<String> listPath = new ArrayList<String>();

        //pfx证书文件所在目录
        File file = new File(pfxDirectory);
        //列出目录下的文件
        File[] files = file.listFiles();
        if (files != null) {
            //循环读取files下的文件，提取pfx证书文件名称
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    String certFileName = files[i].getName();
                    if (certFileName.endsWith(".pfx")) {
                        //获取不包括扩展名的文件名
                        listPath.add(certFileName.substring(0, certFileName.lastIndexOf(".")));
                    }
                }
            }
        }
        return listPath;
    }

    public static InputStream getPfxFile (final String pfxDirectory, String pfx) {

        InputStream is = null;

        File file = new File(pfxDirectory);
        final File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    final String filepath = files[i].getName();
                    // Only the exact name pfx + ".pfx" matches; when nothing matches, the result
                    // stays null.
                    if(filepath.equals(pfx + ".pfx")) {
                        try {
                            is = new FileInputStream(files[i]);
                        } catch (FileNotFoundException e) {
                        }
                    }
                }
            }
        }
        return is;
    }

    /**
     * Returns null unless the path is a regular file.
     */
    public static InputStream getPfxFile (final String pfxFilePath) {

        InputStream is = null;

        File file = new File(pfxFilePath);
        if (file != null) {
            if (file.isFile()) {
                try {
                    is = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                }
            }
        }
        return is;
    }

    /**
     * Reads the whole of pfx + ".txt" as the password, byte for byte, so a trailing newline in the
     * file becomes part of the password.
     */
    public static String getPfxPass (final String pfxDirectory, String pfx) {

        String pfxPass = null;

        File file = new File(pfxDirectory);
        final File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    final String filepath = files[i].getName();
                    if(filepath.equals(pfx + ".txt")) {
                        try {
                            pfxPass = inputStream2String(new FileInputStream(files[i]));
                        } catch (IOException e) {
                            e.printStackTrace();

                        }
                    }
                }
            }
        }
        return pfxPass;
    }

    /**
     * Same as the directory form but takes a full path; a missing path or a directory gives null.
     */
    public static String getPfxPass (final String pfxPassFilePath) {

        String pfxPass = null;

        File file = new File(pfxPassFilePath);
        if (file != null) {
            if (file.isFile()) {
                try {
                    pfxPass = inputStream2String(new FileInputStream(file));
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }
        return pfxPass;
    }

    /**
     * Reads one byte at a time until -1, then decodes all bytes with the platform default charset.
     */
    public static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i;
        while((i=is.read()) != -1){
            baos.write(i);
        }
        return baos.toString();
    }
}
