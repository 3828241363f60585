/*
 * Holds a named, ordered list of attribute entries and converts it to and from a length-prefixed
 * byte layout. toBytes and fromBytes are a matched pair: a 4-byte name length, the UTF-8 name, a
 * 4-byte entry count, then for each entry a 4-byte length and that entry's own bytes, whose first
 * 4 bytes are its type code. getHash and toString are both derived from toBytes, so two items
 * share a hash only when the name and every entry serialize identically. toBytesWithNames writes
 * the same header but records only each entry's name.
 */
package com.melvilor.survey.custom;

import com.melvilor.base.ByteUtils;
import com.melvilor.base.TextUtil;

import app.dict.io.AttrItem;
import app.dict.io.AttributeFactory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

public class AttributeCustomItem {
    
    /**
     * Defaults to empty rather than null, so a fresh item can be serialized with a zero-length
     * name.
     */
    private String name = "";

    // 属性项列表
    private ArrayList<AttrItem> entries = new ArrayList<AttrItem>();

    public boolean addEntry(AttrItem entry) {
        return entries.add(entry);
    }

    public AttrItem getEntry(int index) {
        return entries.get(index);
    }

    /**
     * Builds the header, then grows the array once per entry by copying it into a larger one.
     * Example: name "AB" with one 10-byte entry gives a 4 + 2 + 4 = 10 byte header, then 10 + 4 +
     * 10 = 24 bytes in all. Returns null only if UTF-8 is unsupported.
     */
    public byte[] toBytes() {
        byte[] byBytes = null;
        byte[] byBytesName = null;
        
        try {
            byBytesName = getName().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        // 头部：名称长度、数量
        int nLen = byBytesName.length + Integer.BYTES + Integer.BYTES; // name长度4+数量4
        byBytes = new byte[nLen];

        int numEntries = entries.size();
        int pos = 0;
        ByteUtils.writeInt(byBytesName.length, byBytes, pos);
        pos += 4;
        if (byBytesName.length > 0) {
            System.arraycopy(byBytesName, 0, byBytes, pos, byBytesName.length);
            pos += byBytesName.length;
        }
        // pos is not advanced past the count because the loop appends at byBytes.length, which
        // already ends right after it.
        ByteUtils.writeInt(numEntries, byBytes, pos);

        // 逐项扩展：每项前写入该项子数组长度（4字节）
        for (int i = 0; i < numEntries; ++i) {
            byte[] eb = entries.get(i).toBytes();
            int newLen = byBytes.length + Integer.BYTES + eb.length;
            byte[] merged = new byte[newLen];
            System.arraycopy(byBytes, 0, merged, 0, byBytes.length);
            int offset = byBytes.length;
            ByteUtils.writeInt(eb.length, merged, offset);
            offset += Integer.BYTES;
            System.arraycopy(eb, 0, merged, offset, eb.length);
            byBytes = merged;
        }

        return byBytes;
    }

    /**
     * MD5 of toBytes as 32 lowercase hex digits. A byte below 0x10 gets a leading zero, so 0x0A
     * gives "0a" and every byte takes exactly two characters. Any exception returns an empty
     * string.
     */
    public String getHash() {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(this.toBytes());
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                int v = b & 0xFF;
                if (v < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Same header as toBytes, but each entry adds only a 4-byte length and its UTF-8 name, so the
     * entries' values are not carried. A name that fails to encode is written with length 0.
     */
    public byte[] toBytesWithNames() {
        byte[] byBytes = null;
        byte[] byBytesName = null;
        
        try {
            byBytesName = getName().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        // 头部：名称长度、输入项数量
        int nLen = byBytesName.length + Integer.BYTES + Integer.BYTES; // name长度4 + 数量4
        byBytes = new byte[nLen];

        int numEntries = entries.size();
        int pos = 0;
        ByteUtils.writeInt(byBytesName.length, byBytes, pos);
        pos += 4;
        if (byBytesName.length > 0) {
            System.arraycopy(byBytesName, 0, byBytes, pos, byBytesName.length);
            pos += byBytesName.length;
        }
        ByteUtils.writeInt(numEntries, byBytes, pos);

        // 逐项追加：写入该属性项的“名称长度(4字节)”和“名称字节”
        for (int i = 0; i < numEntries; ++i) {
            AttrItem e = entries.get(i);
            byte[] nameBytes = null;
            try {
                nameBytes = e.getName().getBytes("UTF-8");
            } catch (UnsupportedEncodingException ignore) {
                nameBytes = null;
            }

            int addLen = Integer.BYTES + (nameBytes != null ? nameBytes.length : 0);
            byte[] merged = new byte[byBytes.length + addLen];
            System.arraycopy(byBytes, 0, merged, 0, byBytes.length);
            int offset = byBytes.length;
            int nlen = (nameBytes != null ? nameBytes.length : 0);
            ByteUtils.writeInt(nlen, merged, offset);
            offset += Integer.BYTES;
            if (nlen > 0) {
                System.arraycopy(nameBytes, 0, merged, offset, nlen);
            }

            byBytes = merged;
        }

        return byBytes;
    }

    /**
     * Reads two characters per byte, so "0A1F" becomes {10, 31}. With an odd length the last
     * character is dropped. Any pair that is not valid hex returns false before fromBytes is
     * reached.
     */
    public boolean fromHexString(String strHexString) {

        byte[] byBytes = new byte[strHexString.length() / 2];
        for (int i = 0; i < byBytes.length; ++i) {
            try {
                String hex = strHexString.substring(i * 2, i * 2 + 2);
                byBytes[i] = (byte) Integer.parseInt(hex, 16);
            } catch (Exception ex) {
                return false;
            }
        }

        return fromBytes(byBytes);
    }

    /**
     * Replaces the name and the entries from the toBytes layout. Returns false only for null
     * input. Any other input returns true even when parsing stops early, and the entries read up
     * to that point are kept.
     */
    public boolean fromBytes(byte[] byBytes) {
        if (null == byBytes) {
            return false;
        }

        try {
            int pos = 0;
            int nameLen = ByteUtils.readInt(byBytes, pos);
            pos += 4;
            if (nameLen > 0) {
                setName(new String(Arrays.copyOfRange(byBytes, pos, pos + nameLen), "UTF-8"));
            } else {
                setName("");
            }
            pos += nameLen;
            entries.clear();
            int numEntries = ByteUtils.readInt(byBytes, pos);
            pos += 4;

            for (int i = 0; i < numEntries; ++i) {
                // Too few bytes left for a length field ends the loop.
                if (byBytes.length < pos + Integer.BYTES)
                    break;
                int vlen = ByteUtils.readInt(byBytes, pos);
                pos += Integer.BYTES;
                // A length that runs past the end skips this entry, and pos stays just after its
                // length field for the next iteration.
                if (byBytes.length < pos + vlen)
                    continue;
                byte[] eb = new byte[vlen];
                System.arraycopy(byBytes, pos, eb, 0, vlen);
                pos += vlen;

                // 读取类型码用于反序列化
                if (eb.length >= 4) {
                    int typeCode = ByteUtils.readInt(eb, 0);
                    AttrItem item = AttributeFactory.fromCode(typeCode).createItem();
                    if (null != item) {
                        item.fromBytes(eb);
                        entries.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            // ignore
        }

        return true;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Uppercase hex of toBytes, two digits per byte. The library saves this text and reads it back
     * through fromHexString.
     */
    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        byte[] byBytes = toBytes();
        for (int i = 0; i < byBytes.length; ++i) {
            s.append(TextUtil.format2("%02X", byBytes[i]));
        }
        
        return s.toString();
    }
    
}
