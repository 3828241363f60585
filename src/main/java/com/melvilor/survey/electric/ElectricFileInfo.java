/*
 * Describes one file of a survey project and computes a cached MD5 of its contents. A path
 * beginning with '@' is resolved against the project's base path before the file is opened. The
 * digest is kept until clearFileMd5 empties it, so the next getFileMd5 reads the file again.
 */
package com.melvilor.survey.electric;

import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.format.FileType;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class ElectricFileInfo
{
    public int index = -1;
    public String name = "";
    public String filePath = "";
    public int mode = 0;

    public double startValue = 0.0;
    public double endValue = 0.0;

    // 文件MD5摘要
    private String fileMd5 = "";

    public String getFilePath()
    {
        return filePath;
    }

    /**
     * Every instance reports the same file type, whatever its path.
     */
    public FileType getFileType()
    {
        return FileType.TYPE_SL;
    }

    /**
     * A path such as "@/lines/a.sl" (longer than four characters, first character '@') becomes the
     * base path followed by "/lines/a.sl"; any other path is returned unchanged.
     */
    public String getFullPath()
    {
        if (filePath.length() > 4 && '@' == filePath.charAt(0))
        {
            return ProjectManager.getInstance().getBasePath() + filePath.substring(1);
        }

        return filePath;
    }

    /**
     * The digest is computed only while the cached value is empty, so repeat calls do not reopen
     * the file; a failed read leaves it empty and the next call tries again.
     */
    public String getFileMd5()
    {
        if (fileMd5.length() <= 0)
        {
            MessageDigest vDigestCrypter = null;
            byte[] bytes = new byte[1024];
            FileInputStream in = null;
            try
            {
                vDigestCrypter = MessageDigest.getInstance("MD5");
                in = new FileInputStream(getFullPath());
                int len;
                // The last block can be shorter than the buffer, so only len bytes are fed to the
                // digest.
                while ((len = in.read(bytes, 0, 1024)) != -1)
                {
                    vDigestCrypter.update(bytes, 0, len);
                }
            }
            catch (Exception e)
            {
                // A read failure is only logged, and no digest is cached.
                e.printStackTrace();
                vDigestCrypter = null;
            }
            finally
            {
                if (null != in)
                {
                    try
                    {
                        in.close();
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }
            if (null != vDigestCrypter)
            {
                BigInteger vBigInteger = new BigInteger(1, vDigestCrypter.digest());
                fileMd5 = vBigInteger.toString(16);
            }

            // BigInteger drops leading zeros, so a digest starting with zero nibbles prints with
            // fewer than 32 digits; leading "0"s restore 32.
            while (fileMd5.length() > 0 && fileMd5.length() < 32)
            {
                fileMd5 = "0" + fileMd5;
            }
        }
        return fileMd5;
    }

    /**
     * Call this after the file changes, so the next getFileMd5 recomputes instead of returning the
     * old digest.
     */
    public void clearFileMd5()
    {
        fileMd5 = "";
    }

    @Override
    public String toString()
    {
        // Values print to four decimals.
        return TextUtil.format2("%s,%s,%d,%.4f,%.4f", name, filePath, mode, startValue, endValue);
    }
}
