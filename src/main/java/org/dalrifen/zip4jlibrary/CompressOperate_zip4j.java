package org.dalrifen.zip4jlibrary;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dalrifen.zip4jlibrary.exception.ZipException;

/**
 * zip4j 压缩包操作
 */
public class CompressOperate_zip4j {

    /**
     * 解压到指定目录
     *
     * @param zipPath  压缩包路径
     * @param destDir  解压目录
     * @param password 密码（压缩包加密时使用）
     * @return 解压出的文件（不含目录），顺序同压缩包内
     */
    public static File[] unzip(String zipPath, String destDir, String password) throws ZipException {
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            if (!zipFile.isValidZipFile()) {
                throw new ZipException("压缩文件不合法，可能已损坏：" + zipPath);
            }
            File dir = new File(destDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (zipFile.isEncrypted() && password != null) {
                zipFile.setPassword(password.toCharArray());
            }
            zipFile.extractAll(destDir);
            List<File> files = new ArrayList<>();
            for (FileHeader header : zipFile.getFileHeaders()) {
                if (!header.isDirectory()) {
                    files.add(new File(dir, header.getFileName()));
                }
            }
            return files.toArray(new File[0]);
        } catch (net.lingala.zip4j.exception.ZipException e) {
            throw new ZipException(e.getMessage(), e);
        } finally {
            try {
                zipFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
