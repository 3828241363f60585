package com.melvilor.coordconvert;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A coordinate-system file. Plain (.sys): the parameter text on one line. Encrypted: a first line
 * "EP1", then salt, iv and the AES cipher text (Base64) of the limit date, the digest of the update
 * password, the allowed receiver serials and the parameter text, under a key derived from the password. Without the right
 * password the file does not open.
 */
final class SystemFile
{
    private static final String MAGIC = "EP1";

    final CoordinateData.CoordSystem system = new CoordinateData.CoordSystem();
    boolean encrypt;
    /** yyyymmdd; 0 means no limit */
    int limitDate;
    String password = "";
    String updatePassword = "";
    /** receiver serials the encrypted system may be used with, comma separated; empty for any */
    String devices = "";

    boolean isDeviceAllowed(String serial)
    {
        if (devices.isEmpty())
            return true;
        for (String device : devices.split(","))
            if (device.trim().equalsIgnoreCase(serial == null ? "" : serial.trim()))
                return true;
        return false;
    }

    boolean checkDate(int year, int month, int day)
    {
        return limitDate == 0 || year * 10000 + month * 100 + day <= limitDate;
    }

    boolean save(String path)
    {
        String text = ParameterText.system(system);
        try
        {
            if (!encrypt)
            {
                Files.write(Paths.get(path), (text + "\r\n").getBytes(StandardCharsets.UTF_8));
                return true;
            }
            if (password.isEmpty())
                return false;
            byte[] salt = new byte[16];
            byte[] iv = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(salt);
            random.nextBytes(iv);
            // a system read from an encrypted file keeps the digest it came with
            String body = limitDate + "\n" + (updatePassword.isEmpty() ? updateDigest : digest(updatePassword)) + "\n" + devices + "\n" + text;
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(body.getBytes(StandardCharsets.UTF_8));
            Base64.Encoder b64 = Base64.getEncoder();
            String file = MAGIC + "\n" + b64.encodeToString(salt) + "\n" + b64.encodeToString(iv) + "\n" + b64.encodeToString(sealed) + "\n";
            Files.write(Paths.get(path), file.getBytes(StandardCharsets.US_ASCII));
            return true;
        }
        catch (IOException | GeneralSecurityException ex)
        {
            return false;
        }
    }

    /** An encrypted file needs the password set before; the update password is then checked by digest. */
    boolean load(String path)
    {
        try
        {
            String[] lines = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).split("\r?\n");
            if (lines.length == 0)
                return false;
            if (!lines[0].equals(MAGIC))
            {
                encrypt = false;
                limitDate = 0;
                return ParameterText.system(system, lines[0]);
            }
            if (lines.length < 4 || password.isEmpty())
                return false;
            Base64.Decoder b64 = Base64.getDecoder();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(password, b64.decode(lines[1])), new IvParameterSpec(b64.decode(lines[2])));
            String[] body = new String(cipher.doFinal(b64.decode(lines[3])), StandardCharsets.UTF_8).split("\n", 4);
            if (body.length < 4 || !ParameterText.system(system, body[3]))
                return false;
            encrypt = true;
            limitDate = Integer.parseInt(body[0]);
            updateDigest = body[1];
            devices = body[2];
            return true;
        }
        catch (IOException | GeneralSecurityException | IllegalArgumentException ex)
        {
            return false;
        }
    }

    /** Digest of the update password read from an encrypted file. */
    String updateDigest = "";

    static String digest(String text)
    {
        try
        {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        }
        catch (GeneralSecurityException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    private static SecretKeySpec key(String password, byte[] salt) throws GeneralSecurityException
    {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 128)).getEncoded();
        return new SecretKeySpec(key, "AES");
    }
}
