/*
 * Reads a container that starts with a two-byte file magic and holds a run of named entries, each
 * tagged with a type byte (18, 41 or 89), and returns those entries as Bitmaps or text. Each
 * constructor records one source (File, asset path or byte array) and scans it at once, building a
 * list of headers with offsets. Every later lookup reopens the source through openStream, skips to
 * the recorded offset and reads only that entry's bytes. Image entries go to a JPEG or PNG
 * context, which rebuilds a standard image byte stream from the stored layout before BitmapFactory
 * decodes it. Text entries are decoded with AESCoder using a key from TuSdkNativeLibrary. Offsets
 * are never rescanned, so they only stay valid while the source is unchanged.
 */
package org.lasque.tusdk.impl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.utils.AESCoder;
import org.lasque.tusdk.core.utils.AssetsHelper;
import org.lasque.tusdk.core.utils.ByteUtils;
import org.lasque.tusdk.core.utils.FileHelper;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.TuSdkNativeLibrary;

/**
 * 图片文件解码工具
 */
public class TuSdkFile
{
    /** 文件头 */
    private static final byte[] fileMagic = { -6, 1 };

    /** JPEG起始Header */
    private static final byte[] jpegStartMarker = { -1, -40 };

    /** JPEG Magic */
    private static final byte[] jpegMagic = { -6, 3 };

    /**
     * Marker written before each of the two rebuilt DQT segments; like the other marker arrays, it
     * is copied as-is into the output by JpegDecryptContext.writeSegment.
     */
    private static final byte[] jpegDqtMarker = { -1, -37 };

    private static final byte[] jpegSofMarker = { -1, -64 };

    private static final byte[] jpegDhtMarker = { -1, -60 };

    private static final byte[] jpegSosMarker = { -1, -38 };

    private static final byte[] jpegEndMarker = { -1, -39 };

    /**
     * Written once at the start of every rebuilt PNG, before any chunk.
     */
    private static final byte[] pngSignature =
    { -119, 80, 78, 71, 13, 10, 26, 10 };

    /**
     * Appended after the last rebuilt chunk as the closing bytes of the PNG output.
     */
    private static final byte[] pngEndChunk =
    { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

    /** PNG Magic */
    private static final byte[] pngMagic = { -6, 2 };

    /**
     * Captured at construction and read only by openStream when the source is an asset path.
     */
    private Context appContext = TuSdkContext.context();

    /**
     * Each constructor sets exactly one of file, assetPath and data; openStream checks them in
     * that order.
     */
    private File file;

    private String assetPath;

    private byte[] data;

    /**
     * Stays null unless the file magic matched. It holds entries in file order, and findHeader
     * returns the first match, so with duplicate names the earlier entry wins.
     */
    private List<FileHeader> headers;

    private int headerCount;

    /**
     * Becomes true only after the magic matches, so getImage and getText return null while it is
     * false; it also keeps findHeader from iterating a null headers list.
     */
    private boolean isValidFile;

    /** 文件总长度 */
    private int totalLength;

    /**
     * Scans immediately; if openStream yields null or the magic differs, isValidFile stays false
     * and every lookup returns null.
     */
    public TuSdkFile(File file)
    {
        this.file = file;
        readHeaders();
    }

    public TuSdkFile(String assetPath)
    {
        this.assetPath = assetPath;
        readHeaders();
    }

    public TuSdkFile(byte[] data)
    {
        this.data = data;
        readHeaders();
    }

    /**
     * Reads a length prefix, then that many bytes. A length below zero or beyond available()
     * throws IOException, so a corrupt prefix cannot allocate a huge array; for example, length 5
     * with 3 bytes left throws.
     */
    private String readString(InputStream stream) throws IOException
    {
        byte[] mArgLength = new byte[4];
        stream.read(mArgLength);
        int length = ByteUtils.getInt(mArgLength);
        if (length < 0 || length > stream.available())
        {
            throw new IOException("invalid string length: " + length);
        }
        byte[] b = new byte[length];
        stream.read(b);
        return ByteUtils.getString(b);
    }

    /**
     * 剩余可读取长度
     */
    private static long remainingLength(ImageDecryptContext context) throws IOException
    {
        // Counts the bytes still readable from whichever source the context wraps. With neither
        // source set it returns 0, so any positive length fails the checks in writeSegment and
        // writeChunks.
        if (context.mStream != null) return context.mStream.available();
        if (context.mAccessFile != null)
            return context.mAccessFile.length() - context.mAccessFile.getFilePointer();
        return 0;
    }

    /**
     * Matches names case-insensitively. Type 0 accepts any entry type, which getImage uses, while
     * getText passes 89 so only text entries match.
     */
    private FileHeader findHeader(String name, int type)
    {
        if (name == null) return null;
        for (FileHeader header : headers)
        {
            if (name.equalsIgnoreCase(header.name) && (type == 0 || type == header.type))
                return header;
        }
        return null;
    }

    /**
     * 获取Int值
     */
    private static int readInt(InputStream stream) throws IOException
    {
        // Uses the same four-byte ByteUtils.getInt conversion that readString applies to its
        // length prefix.
        byte[] b = new byte[4];
        stream.read(b);
        return ByteUtils.getInt(b);
    }

    /**
     * 打开一个文件流
     */
    private InputStream openStream()
    {
        // Each call opens a fresh stream positioned at the start of the source; the caller owns it
        // and closes it. It returns null when no source field is set.
        InputStream stream = null;
        if (file != null)
        {
            stream = FileHelper.getFileInputStream(file);
        }
        else if (assetPath != null)
        {
            stream = AssetsHelper.getAssetsStream(appContext, assetPath);
        }
        else if (data != null)
        {
            stream = new ByteArrayInputStream(data);
        }
        return stream;
    }

    /**
     * 读取文件Header
     */
    private void readHeaders()
    {
        // Entry layout is a type byte, a name string and a four-byte data length followed by the
        // data; text entries also carry a validType byte and a valid string right after the type.
        InputStream stream = openStream();
        if (stream == null) return;
        headerCount = 0;
        try
        {
            FileHeader rule;// 头类型
            Boolean lastResult;// 上次结果
            Boolean typeFinded;// 找到的类型
            // Every position below is totalLength minus available(), which makes it an offset from
            // the start of the source.
            totalLength = stream.available();
            // 获取文件头
            byte[] magic = new byte[2];
            stream.read(magic);
            // Any other leading pair returns here, leaving isValidFile false and headers null.
            if (!Arrays.equals(magic, fileMagic))
            {
                return;
            }
            isValidFile = true;
            headers = new ArrayList<FileHeader>();
            // Keeps going while an entry was recognised. It stops at the end of data or at the
            // first unknown type byte, and anything after that byte is never indexed.
            do
            {
                rule = new FileHeader();
                lastResult = false;
                typeFinded = false;

                // Offset of this entry's type byte; for a 100-byte source, after the magic
                // available() is 98, so start is 2.
                rule.start = totalLength - stream.available();

                // 未到文件尾部
                if (rule.start != totalLength)
                {
                    rule.type = stream.read();
                    switch (rule.type)
                    {
                        case 18: // PNG
                        case 41: // JPEG
                            rule.name = readString(stream);
                            rule.dataLength = readInt(stream);
                            // A negative or oversized length aborts the scan, so skip cannot
                            // overshoot and end stays within totalLength.
                            if (rule.dataLength < 0 || rule.dataLength > stream.available())
                            {
                                throw new IOException("invalid data length: " + rule.dataLength);
                            }
                            stream.skip(rule.dataLength);
                            // Offset just past the data, so getImage and getText find the data at
                            // end minus dataLength. Example: type at 2, name "a" at 3..7, length
                            // at 8..11, ten data bytes at 12..21 give end 22, and 22 − 10 = 12.
                            rule.end = totalLength - stream.available();
                            lastResult = true;
                            typeFinded = true;
                            break;
                        case 89: // 加密文本
                            // validType and valid are kept only to build the key in getText.
                            rule.validType = stream.read();
                            rule.name = readString(stream);
                            rule.valid = readString(stream);
                            rule.dataLength = readInt(stream);
                            if (rule.dataLength < 0 || rule.dataLength > stream.available())
                            {
                                throw new IOException("invalid data length: " + rule.dataLength);
                            }
                            stream.skip(rule.dataLength);
                            rule.end = totalLength - stream.available();
                            lastResult = true;
                            typeFinded = true;
                            break;
                        // An unrecognised type leaves lastResult false, so the rule is dropped and
                        // the loop ends.
                        default:
                            break;
                    }

                    if (typeFinded)
                    {
                        headers.add(rule);
                    }
                }
                if (lastResult)
                {
                    headerCount++;
                }
            } while (lastResult);
        }
        catch (IOException e)
        {
            // Entries read before the failure stay in headers and isValidFile stays true, so they
            // can still be retrieved.
            TLog.e(e, "%s readHeaders", getClass());
        }
        finally
        {
            FileHelper.safeClose(stream);
        }
    }

    /**
     * Finds the entry by name regardless of type; if the match is a text entry (type 89), exec
     * stays null and the method returns null.
     */
    public Bitmap getImage(String name)
    {
        if (!isValidFile) return null;
        FileHeader header = findHeader(name, 0);
        if (header == null) return null;
        Bitmap bit = null;
        InputStream stream = openStream();
        if (stream == null) return bit;
        try
        {
            stream.skip(header.end - header.dataLength);
            byte[] data = new byte[header.dataLength];
            stream.read(data);
            // Wrapping the bytes in ByteArrayInputStream gives the decrypt context the mark
            // support that its stream constructor requires for seek.
            ByteArrayInputStream sub = new ByteArrayInputStream(data);
            ImageDecryptContext exec = null;
            if (header.type == 41)
            {
                exec = new JpegDecryptContext(sub);
            }
            else if (header.type == 18)
            {
                exec = new PngDecryptContext(sub);
            }
            if (exec == null) return bit;
            // getFileStream yields null if rebuilding threw; if the entry's magic did not match,
            // it yields an empty stream, because cryptStream writes nothing then.
            bit = BitmapFactory.decodeStream(exec.getFileStream());
            exec.close();
        }
        catch (IOException e)
        {
            TLog.e(e, "%s getText: %s", getClass(), name);
        }
        finally
        {
            FileHelper.safeClose(stream);
        }
        return bit;
    }

    /**
     * 获取加密文件后的数据
     */
    public String getText(String name)
    {
        // Only entries of type 89 qualify. The data bytes are read from end minus dataLength, just
        // as getImage reads them.
        if (!isValidFile) return null;
        FileHeader header = findHeader(name, 89);
        if (header == null) return null;
        String text = null;
        InputStream stream = openStream();
        if (stream == null) return text;
        try
        {
            stream.skip(header.end - header.dataLength);
            byte[] b = new byte[header.dataLength];
            stream.read(b);
            // The key comes from this entry's own valid string and validType, so each text entry
            // can use a different key.
            String key = TuSdkNativeLibrary.sdkTextKey(header.valid, header.validType);
            text = AESCoder.decodeCBC256PKCS7PaddingToString(b, key);
        }
        catch (IOException e)
        {
            TLog.e(e, "%s getText: %s", getClass(), name);
        }
        finally
        {
            FileHelper.safeClose(stream);
        }
        return text;
    }

    /**
     * Offsets are measured from the start of the source; start is at the type byte and end is one
     * past the last data byte.
     */
    private static class FileHeader
    {
        /** Header类型 */
        private int type;

        /** Header名称 */
        private String name;

        /** 密钥参数 */
        private String valid;

        /** 密钥参数类型 */
        private int validType;

        /** 起始位置 */
        private int start;

        /** 结束位置 */
        private int end;

        /** 数据长度 */
        private int dataLength;

        @Override
        public String toString()
        {
            return String
                    .format(
                            "mType: %s, mName: %s, mStart: %s, mEnd: %s, mDataLength: %s, mVaild: %s, mVaildType: %s",
                            type, name, start, end, dataLength, valid, validType);
        }
    }

    /**
     * 加密图片信息
     */
    private abstract class ImageCryptContext
    {
        /** 文件Header匹配 */
        protected boolean isMatchHeader;

        /**
         * 加密文件流
         */
        protected abstract void cryptStream(ByteArrayOutputStream stream) throws IOException;

        /**
         * cryptStream writes the rebuilt image into a buffer that is then exposed as an input
         * stream; on IOException, whatever was partly written is discarded and null is returned.
         */
        protected InputStream getFileStream()
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ByteArrayInputStream aStream = null;

            try
            {
                cryptStream(stream);
                aStream = new ByteArrayInputStream(stream.toByteArray());
            }
            catch (IOException e)
            {
                TLog.e(e, "%s getFileStream", getClass());
            }
            return aStream;
        }
    }

    /**
     * 解密流上下文信息
     * 
     */
    private abstract class ImageDecryptContext extends ImageCryptContext
    {
        /** 流 */
        protected RandomAccessFile mAccessFile;

        /** 流 */
        protected InputStream mStream;

        /**
         * Cached available() of the wrapped stream before any read, which currentPoint uses to
         * turn available() into a position.
         */
        private int streamLength;

        /**
         * On FileNotFoundException both sources stay null and isMatchHeader keeps its default
         * false.
         */
        protected ImageDecryptContext(File file)
        {
            super();
            try
            {
                mAccessFile = new RandomAccessFile(file, "r");
                isMatchHeader = isMatchHeader();
            }
            catch (FileNotFoundException e)
            {
                TLog.e(e, "%s: %s", getClass(), file);
            }
        }

        /**
         * A stream without mark support returns before mStream is set, so isMatchHeader stays
         * false and cryptStream later writes nothing.
         */
        protected ImageDecryptContext(InputStream stream)
        {
            super();

            if (stream == null)
            {
                TLog.e("%s: %s", getClass(), stream);
            }
            else if (!stream.markSupported())
            {
                TLog.e("%s markSupported return false: %s", getClass(), stream);
                return;
            }

            mStream = stream;
            // Must run before isMatchHeader reads anything, otherwise available() would already be
            // lower and every later position would come out short.
            streamLength = getStreamLength();
            isMatchHeader = isMatchHeader();
        }

        /**
         * 关闭文件
         */
        protected void close()
        {
            // Closes both sources; only the one that was opened is non-null.
            FileHelper.safeClose(mAccessFile);
            FileHelper.safeClose(mStream);
        }

        protected long currentPoint() throws IOException
        {
            long point = 0;
            if (mStream != null)
            {
                // Example: streamLength 500 with 480 still available gives position 20.
                point = streamLength - mStream.available();
            }
            else if (mAccessFile != null)
            {
                point = mAccessFile.getFilePointer();
            }
            return point;
        }

        /**
         * 是否匹配文件类型
         */
        protected abstract boolean isMatchHeader();

        /**
         * Fills the caller's four-byte buffer, which callers reuse between reads, and converts it
         * with ByteUtils.getInt.
         */
        protected int getArgLength(byte[] argLengthBytes) throws IOException
        {
            read(argLengthBytes);
            return ByteUtils.getInt(argLengthBytes);
        }

        /**
         * Like the other accessors, it prefers mStream over mAccessFile and returns 0 when neither
         * is set.
         */
        protected int read() throws IOException
        {
            if (mStream != null)
            {
                return mStream.read();
            }
            else if (mAccessFile != null)
            {
                return mAccessFile.read();
            }
            return 0;
        }

        protected int read(byte[] buffer) throws IOException
        {
            if (mStream != null)
            {
                return mStream.read(buffer);
            }
            else if (mAccessFile != null)
            {
                return mAccessFile.read(buffer);
            }
            return 0;
        }

        protected void seek(long pos) throws IOException
        {
            if (mStream != null)
            {
                // mark is never called, so reset returns a ByteArrayInputStream to its start,
                // which makes seek(pos) an absolute position just like RandomAccessFile.seek.
                mStream.reset();
                mStream.skip(pos);
            }
            else if (mAccessFile != null)
            {
                mAccessFile.seek(pos);
            }
        }

        protected long skip(int n) throws IOException
        {
            if (mStream != null)
            {
                return mStream.skip(n);
            }
            else if (mAccessFile != null)
            {
                return mAccessFile.skipBytes(n);
            }
            return 0;
        }

        /**
         * Caches only the first positive value; later calls return it unchanged.
         */
        protected int getStreamLength()
        {
            if (mStream != null && streamLength <= 0)
            {
                try
                {
                    streamLength = mStream.available();
                }
                catch (IOException e)
                {
                    TLog.e(e, "%s getStreamLength: %s", getClass(), streamLength);
                }
            }
            return streamLength;
        }
    }

    /**
     * Layout after the magic is a record count, then records of a type byte, a few filler bytes
     * and a four-byte length. Then come a scan header region and DHT, DQT1, SOF and DQT2 segments
     * followed by the image data; cryptStream reorders these into the output.
     */
    private class JpegDecryptContext extends ImageDecryptContext
    {
        /**
         * All five lengths come from the record table; a segment whose length stays 0 is left out,
         * marker included.
         */
        private int sofLength;

        private int dqt1Length;

        private int dqt2Length;

        private int sosLength;

        private int dhtLength;

        protected JpegDecryptContext(File file)
        {
            super(file);
        }

        protected JpegDecryptContext(InputStream stream)
        {
            super(stream);
        }

        /**
         * Seeks to an absolute position, checks the length against the remaining bytes, then
         * writes the marker followed by the raw segment bytes.
         */
        private void writeSegment(int pos, int length, byte[] header, ByteArrayOutputStream stream)
                throws IOException
        {
            if (length > 0)
            {
                seek(pos);
                if (length > remainingLength(this))
                {
                    throw new IOException("invalid segment length: " + length);
                }
                stream.write(header);
                byte[] bytes = new byte[length];
                read(bytes);
                stream.write(bytes);
            }
        }

        protected void cryptStream(ByteArrayOutputStream stream) throws IOException
        {
            if (!isMatchHeader)
            {
                TLog.e("JpegDecryptContext cryptStream not match file type");
                return;
            }

            byte[] stPoint = new byte[4];
            int argTotal = getArgLength(stPoint);
            int recordType = 0;
            byte[] lengthBytes = new byte[4];

            // Each record is consumed in full even when its type is none of the four handled
            // values.
            for (int i = 0; i < argTotal; i++)
            {
                recordType = read();
                // Filler size cycles with i: i=0 gives (67%5=2, 31%3=1) so 1; i=1 gives 2; i=2
                // gives 0; i=3 gives 2; i=4 gives 0; then it repeats.
                skip(((i + 67) % 5 + 29) % 3);
                int length = getArgLength(lengthBytes);

                switch (recordType)
                {
                    case 196:
                        dhtLength = length;
                        break;
                    case 218:
                        sosLength = length;
                        break;
                    case 192:
                        sofLength = length;
                        break;
                    case 219:
                        // The first 219 record with a nonzero length fills dqt1Length, and any
                        // later one overwrites dqt2Length.
                        if (dqt1Length == 0)
                        {
                            dqt1Length = length;
                        }
                        else
                        {
                            dqt2Length = length;
                        }

                        break;
                }
            }

            // Position right after the record table, where the scan header region begins.
            int scanHeaderPos = (int) currentPoint();
            // Example: scanHeaderPos 40 and sosLength 100 give floor(28.0) = 28, so imagePos is 68
            // and 28 bytes are written as the SOS segment.
            int imagePos = scanHeaderPos + (int) Math.floor(sosLength * 0.28F);

            stream.write(jpegStartMarker);

            // Output order is DQT1, DQT2, SOF, DHT, SOS, while stored order from imagePos is DHT,
            // DQT1, SOF, DQT2, so each offset sums the lengths stored before it.
            writeSegment(imagePos + dhtLength, dqt1Length, jpegDqtMarker, stream);
            writeSegment(imagePos + dhtLength + dqt1Length + sofLength, dqt2Length, jpegDqtMarker,
                    stream);
            writeSegment(imagePos + dhtLength + dqt1Length, sofLength, jpegSofMarker, stream);
            writeSegment(imagePos, dhtLength, jpegDhtMarker, stream);
            writeSegment(scanHeaderPos, imagePos - scanHeaderPos, jpegSosMarker, stream);

            // 重新定位文件流
            seek(imagePos + dhtLength + dqt1Length + sofLength + dqt2Length);
            // Everything after DQT2 is copied unchanged until read returns -1, then the end marker
            // closes the output.
            byte[] imageArg2 = new byte[1024];
            int len;
            while ((len = read(imageArg2)) != -1)
            {
                stream.write(imageArg2, 0, len);
            }

            stream.write(jpegEndMarker);

        }

        /**
         * Leaves the position at 2, right after the magic, which cryptStream relies on to read the
         * record count next.
         */
        protected boolean isMatchHeader()
        {
            boolean result = false;
            byte[] heard = new byte[2];
            try
            {
                seek(0);
                read(heard);
                result = Arrays.equals(heard, jpegMagic);
            }
            catch (IOException e)
            {
                TLog.e(e, "%s isMatchHeader", getClass());
            }
            return result;
        }
    }

    /**
     * Layout after the magic is a chunk count and a table offset, both four bytes, then chunk data
     * from chunkStart, then a table of 12-byte records running to the end.
     */
    private class PngDecryptContext extends ImageDecryptContext
    {
        protected PngDecryptContext(File file)
        {
            super(file);
        }

        protected PngDecryptContext(InputStream stream)
        {
            super(stream);
        }

        /**
         * The table must hold exactly chunkTotal records: three chunks need 36 bytes. Any mismatch
         * logs and returns, leaving only the signature, with the end chunk added by cryptStream.
         */
        private void writeChunks(int chunkStart, ByteArrayInputStream aStream, int chunkTotal,
                ByteArrayOutputStream outputStream) throws IOException
        {
            int length = aStream.available();
            int total = length / 12;

            if (total != chunkTotal)
            {
                TLog.e("PngDecryptContext arg total error: %s, %s", total, chunkTotal);
                return;
            }

            // 重新定位文件流
            seek(chunkStart);

            byte[] chunkBuffer = new byte[12];
            byte[] chunkName = new byte[4];
            byte[] chunkArg = new byte[4];
            byte[] chunkArgLength = new byte[4];

            int len;
            // Every read fills all 12 bytes, because the table length was checked as a multiple of
            // 12.
            while ((len = aStream.read(chunkBuffer)) != -1)
            {
                for (int i = 0; i < 4; i++)
                {
                    // Each record interleaves three four-byte fields: bytes 0,3,6,9 go to
                    // chunkArgLength, bytes 1,4,7,10 to chunkName, and bytes 2,5,8,11 to chunkArg.
                    chunkArgLength[i] = chunkBuffer[3 * i];
                    chunkName[i] = chunkBuffer[3 * i + 1];
                    // The subtraction wraps within a byte: stored 65 gives 0, stored 64 gives -1.
                    chunkArg[i] = (byte) (chunkBuffer[3 * i + 2] - 65);
                }

                outputStream.write(chunkName);
                outputStream.write(chunkArg);

                // 图片内容长度
                int chunkDataLength = ByteUtils.getIntFill(chunkName);
                if (chunkDataLength < 0 || chunkDataLength > remainingLength(this))
                {
                    throw new IOException("invalid chunk length: " + chunkDataLength);
                }

                // 读取图片内容
                byte[] chunkData = new byte[chunkDataLength];
                read(chunkData);
                outputStream.write(chunkData);

                // Each chunk is emitted as chunkName, chunkArg, data, then chunkArgLength.
                outputStream.write(chunkArgLength);
            }
        }

        protected void cryptStream(ByteArrayOutputStream stream) throws IOException
        {
            if (!isMatchHeader)
            {
                TLog.e("PngDecryptContext cryptStream not match file type");
                return;
            }

            byte[] chunkArg2 = new byte[4];
            // Both values are read into the same buffer, in this fixed order: count first, then
            // table offset.
            int chunkTotal = getArgLength(chunkArg2);
            int chunkInfoOffset = getArgLength(chunkArg2);
            // Always 10 here: two magic bytes plus two four-byte values.
            int chunkStart = (int) currentPoint();

            // 写入头部信息
            stream.write(pngSignature);

            // 获取图片块内容
            ByteArrayOutputStream ss = new ByteArrayOutputStream();

            // 重新定位文件流
            seek(chunkInfoOffset + chunkStart);

            byte[] imageArg2 = new byte[1024];
            int len;
            // Collects the whole table, from chunkStart plus chunkInfoOffset to the end of the
            // entry, into memory.
            while ((len = read(imageArg2)) != -1)
            {
                ss.write(imageArg2, 0, len);
            }

            // 写入图片块
            writeChunks(chunkStart, new ByteArrayInputStream(ss.toByteArray()), chunkTotal, stream);

            // 写入结尾块
            stream.write(pngEndChunk);
        }

        /**
         * Leaves the position at 2 so cryptStream reads the chunk count next.
         */
        protected boolean isMatchHeader()
        {
            boolean result = false;
            byte[] header = new byte[2];
            try
            {
                seek(0);
                read(header);

                result = Arrays.equals(header, pngMagic);
            }
            catch (IOException e)
            {
                TLog.e(e, "%s isMatchHeader", getClass());
            }
            return result;
        }
    }
}
