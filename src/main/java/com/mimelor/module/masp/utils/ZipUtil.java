/*
 * Wraps the zip4j library to put one file into an encrypted archive and to extract an archive into
 * a folder. Extraction checks each entry's resolved path against the target folder before writing
 * it. Both operations print exceptions instead of passing them to the caller.
 */
package com.mimelor.module.masp.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Des:压缩解压缩工具类
 */
public class ZipUtil {

    /**
     * 获取SD卡的根目录
     * 例如：/storage/sdcard
     */
    private static String getSdcardRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 压缩单个文件（带密码）
     *
     * @param filePathString 要压缩的文件的绝对路径
     * @param zipFilePath    生成的zip文件的绝对路径
     * @param password       压缩密码
     */
    public static void toZipWithPsw(String filePathString, String zipFilePath,String password) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFilePath);
        } catch (ZipException e) {
            e.printStackTrace();
        }
        File toZip = new File(filePathString);
        ZipParameters parameters = new ZipParameters();
        // Each added entry is deflated at normal level and always encrypted with standard ZIP
        // encryption; the password is applied only when non-null.
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        if (password != null) {
            parameters.setPassword(password);
        }
        try {
            zipFile.addFile(toZip, parameters);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解压zip文件（带密码）
     *
     * @param targetStorePath 解压到的路径
     * @param zipFilePath     要解压的zip文件的绝对路径
     * @param password        解压密码
     */
    public static void unZip(String targetStorePath, String zipFilePath, String password) {
        // Created first so the entries have a directory to extract into; a false result from
        // mkdirs is not checked.
        createFolderIfNotExist(targetStorePath);
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            // The password is only set on encrypted archives, so it may be null for plain ones.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }
            List fileHeaderList = zipFile.getFileHeaders();
            File targetFolder = new File(targetStorePath).getCanonicalFile();
            for (int i = 0; i < fileHeaderList.size(); i++) {
                FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
                // The first entry that resolves outside the folder raises a ZipException, which
                // the catch below prints. Entries before it stay extracted and the rest are
                // skipped.
                if (!isInsideFolder(targetFolder, fileHeader.getFileName())) {
                    throw new ZipException("zip entry outside target folder: " + fileHeader.getFileName());
                }
                zipFile.extractFile(fileHeader, targetStorePath);
            }
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验条目解压后的路径是否位于目标文件夹内
     */
    private static boolean isInsideFolder(File canonicalFolder, String entryName) throws IOException {
        String folderPath = canonicalFolder.getPath();
        // Canonicalising resolves .. segments: with folder /data/out, entry ../x gives /data/x and
        // is rejected. The separator added to the prefix stops a sibling such as /data/out2/a from
        // matching /data/out.
        String entryPath = new File(canonicalFolder, entryName).getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return entryPath.equals(folderPath) || entryPath.startsWith(prefix);
    }

    /**
     * 校验文件夹是否存在，不存在则创建
     */
    private static boolean createFolderIfNotExist(String folderPath) {
        File folder = new File(folderPath);
        if (folder.exists()) {
            return true;
        }
        return folder.mkdirs();
    }

    /**
     * 校验文件是否存在，不存在则创建
     */
    private static boolean createFileIfNotExist(String filePath) throws IOException {
        File folder = new File(filePath);
        if (folder.exists()) {
            return true;
        }
        return folder.createNewFile();
    }

}
