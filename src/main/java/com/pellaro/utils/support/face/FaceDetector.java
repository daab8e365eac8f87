/*
 * Finds faces in grayscale images with a tree cascade read from the "facefinder" asset in the
 * constructor. Camera NV21 frames, bitmaps and image files are each turned into an int grayscale
 * array, and detectOneFace passes it to findObjects. findObjects slides square windows over
 * growing scales, scores each with runCascade and hands positive windows to clusterDetections,
 * which merges overlapping windows by IoU and can filter them by the area in captureArgs. The
 * largest cluster whose summed quality exceeds qThresh is returned, and when capture applies its
 * colour pixels go to captureImage. Detection settings and captureArgs are shared fields, so the
 * setters affect every later call.
 */
package com.pellaro.utils.support.face;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.pellaro.aoao.MainActivity;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;

public class FaceDetector {
  /**
   * Read from the model header; ntrees left at zero makes detectFace4Camera return null.
   */
  private int tdepth = 0;
  private int ntrees = 0;
  private double scaleFactor   = 1.1;   // scale between subsequent scales of image
  private double shiftFactor   = 0.1;   // shift w.r.t. to target size
  private double iouThreshold  = 0.2;   // threshold for clustering overlapping detections based on IoU
  /**
   * Compared in detectOneFace against a cluster's summed quality, not against single window
   * scores.
   */
  public double qThresh = 5.0;          // quality threshold for declaring a detection valid
  /**
   * Four signed offsets per node with a zero slot before each tree's nodes; tpreds has one value
   * per leaf and thresh one running threshold per tree.
   */
  private int[]   tcodes;
  private float[] tpreds;
  private float[] thresh;
  /**
   * Null disables capture-area filtering and image capture.
   */
  private ReadableMap captureArgs;
  public boolean isReady = false;
  public String TAG = "FaceDetector";

  public FaceDetector() {
    //load face model
    AssetManager assetManager = MainActivity.activity.getAssets();
    try {
      // The buffer has a fixed size: model bytes past it are never read, and an unfilled tail
      // stays zero.
      byte[] buff = new byte[3 * 256 * 256 * 10];
      InputStream karakuri_is = assetManager.open("facefinder");
      try {
        int len = 0;
        int n;
        // read may return fewer bytes than asked, so it loops until the buffer is full or read
        // returns -1.
        while(len < buff.length && (n = karakuri_is.read(buff, len, buff.length - len)) >= 0) {
          len += n;
        }
      } catch (EOFException e) {
        e.printStackTrace();
      }
      karakuri_is.close();
      ByteBuffer buff2 = ByteBuffer.wrap(buff);
      buff2.order(ByteOrder.LITTLE_ENDIAN);
      // The first 8 bytes are skipped; the two header ints at offsets 8 and 12 are little-endian.
      int off = 8;
      tdepth = buff2.getInt(off);
      off += 4;
      ntrees = buff2.getInt(off);
      off += 4;
      Log.d(TAG, "tdepth:" + tdepth + ",ntrees:" + ntrees);
      tcodes = new int[119808];
      tpreds = new float[29952];
      thresh = new float[468];
      int idxTcodes = 0;
      int idxTpreds = 0;
      int idxThresh = 0;
      for (int t=0; t<ntrees; ++t) {
        // four zero codes pad the unused root slot of each tree
        tcodes[idxTcodes + 0] = 0;
        tcodes[idxTcodes + 1] = 0;
        tcodes[idxTcodes + 2] = 0;
        tcodes[idxTcodes + 3] = 0;
        idxTcodes = idxTcodes + 4;
        // A tree of depth d has 2^d - 1 internal nodes of four codes each, e.g. depth 6 gives 252
        // bytes; with the four padding codes each tree takes 4*2^d slots, the stride runCascade
        // adds to root.
        int ncmp = (int)(4 * Math.pow(2.0, tdepth) - 4);
        for (int i = 0; i < ncmp; i++) {
          // get returns a signed byte, so each code lies in -128..127.
          tcodes[idxTcodes] = buff2.get(off);
          off++;
          idxTcodes++;
        }
        for (int j=0; j<Math.pow(2.0, tdepth); ++j)
        {
          tpreds[idxTpreds] = buff2.getFloat(off);
          off += 4;
          idxTpreds++;
        }
        // One threshold float follows each tree's leaf values.
        thresh[idxThresh] = buff2.getFloat(off);
        off += 4;
        idxThresh++;
      }
      isReady = true;
    } catch (IOException e) {
      // On failure isReady stays false and the arrays may be missing or partly filled.
      e.printStackTrace();
    }
  }

  public FaceDetector(ReadableMap detectArgs, ReadableMap captureArgs) {
    this();
    setDetectArgs(detectArgs);
    setCaptureArgs(captureArgs);
  }

  public void setCaptureArgs(ReadableMap captureArgs) {
    Log.d(TAG, "setCaptureArgs:" + captureArgs);
    this.captureArgs = captureArgs;
  }

  public void setDetectArgs(ReadableMap detectArgs) {
    // Only keys present override; absent keys keep the current value, so repeated calls build on
    // each other.
    scaleFactor   = detectArgs.hasKey("scaleFactor")  ? detectArgs.getDouble("scaleFactor")  : scaleFactor;   // scale between subsequent scales of image
    shiftFactor   = detectArgs.hasKey("shiftFactor")  ? detectArgs.getDouble("shiftFactor")  : shiftFactor;   // shift w.r.t. to target size
    iouThreshold  = detectArgs.hasKey("iouThreshold") ? detectArgs.getDouble("iouThreshold") : iouThreshold;  // threshold for clustering overlapping detections based on IoU
    qThresh       = detectArgs.hasKey("qThresh")      ? detectArgs.getDouble("qThresh")      : qThresh;       // quality threshold for declaring a detection valid
  }

  // calculate IOU
  public static double calculateIou(FaceDetection a, FaceDetection b)
  {
    // r and c are window centres and s the side, so w is the overlap along rows, e.g. centres 100
    // and 110 with side 40 overlap from 90 to 120, giving 30.
    double w = Math.max(0, Math.min(a.r+a.s/2, b.r+b.s/2)-Math.max(a.r-a.s/2, b.r-b.s/2));
    double h = Math.max(0, Math.min(a.c+a.s/2, b.c+b.s/2)-Math.max(a.c-a.s/2, b.c-b.s/2));
    // Intersection over union of the two squares: with a 10 offset in both axes and side 40 this
    // is 900/(1600+1600-900), about 0.39.
    return w*h/(a.s*a.s+b.s*b.s-w*h);
  }

  // test for cascade
  private double runCascade(double r, double c, double s, int[] pixels, int nrows)
  {
    // Index of the current tree's first slot in tcodes; idx starting at 1 skips the zero padding
    // slot.
    double root = 0;
    int q = 256;

    int numtrees = ntrees;
    int depth = tdepth;

    int nnodes = 4;
    int nleaves = (int)Math.pow(2.0, (double)depth);
    double ret = 0;

    for (int i = 0; i<numtrees; i++) {
      int idx = 1;
      for (int j=0; j<depth; ++j)
      {
        double offset = nnodes*idx + root;
        // Code times s plus centre times 256, then shifted right by 8, gives centre + code*s/256,
        // e.g. code 64, s 100, r 50 gives 75; codes in -128..127 stay within half a window of the
        // centre.
        int r1 = (int)((double)tcodes[(int)(offset+0)]*s + r*q) >> 8;
        int c1 = (int)((double)tcodes[(int)(offset+1)]*s + c*q) >> 8;
        int r2 = (int)((double)tcodes[(int)(offset+2)]*s + r*q) >> 8;
        int c2 = (int)((double)tcodes[(int)(offset+3)]*s + c*q) >> 8;
        // Comparing two pixel intensities picks child 2*idx or 2*idx+1, so after depth steps idx
        // lies in nleaves..2*nleaves-1.
        idx = 2*idx + ((pixels[r1 * nrows + c1] <= pixels[r2 * nrows + c2]) ? 1 : 0);
      }
      // Subtracting nleaves turns idx into a leaf index inside tree i.
      ret += (double)tpreds[(int)(i*nleaves + idx-nleaves)];
      // Early rejection: most windows stop after a few trees once the running sum drops to that
      // tree's threshold.
      if (ret <= (double)thresh[i]) {
        return -1;
      }
      root += nleaves*nnodes;
    }
    // Reached only after every tree passed; the margin over the last threshold is the window's
    // score.
    return ret - (double)thresh[numtrees-1];
  }

  // cluster the detection
  private ArrayList<FaceDetection> clusterDetections(ArrayList<FaceDetection> detections, boolean needCapture)
  {
    if (detections == null ) {
      return new ArrayList<FaceDetection>();
    }
    Collections.sort(detections);
    int mask[] = new int[detections.size()];
    for (int i = 0; i<detections.size(); i++)
      mask[i] = 0;
    ArrayList<FaceDetection> ret = new ArrayList<FaceDetection>();
    // greedy clustering
    for (int i = 0; i<detections.size(); ++i)
    {
      // Detections already absorbed into an earlier cluster are skipped.
      if (!(mask[i] == 0)) continue;
      // start a new cluster
      double r = 0;
      double c = 0;
      double s = 0;
      double q = 0;
      double n = 0;
      double image_width = 0;
      double image_height = 0;
      // for all detections that belong to the cluster
      for (int j = i; j<detections.size(); ++j)
      {
        FaceDetection det = detections.get(j);
        // j starts at i and a detection has IoU 1 with itself, so the seed joins its cluster
        // whenever iouThreshold is below 1 and n is at least 1.
        if (calculateIou(detections.get(i), det) > iouThreshold)
        {
          // remove it from the candidates
          mask[j] = 1;
          // update the coordinates
          r = r + det.r;
          c = c + det.c;
          s = s + det.s;
          q = q + det.q;
          image_width = det.imageWidth;
          image_height = det.imageHeight;
          n = n + 1;
        }
      }
      // Position and size are averaged while quality is summed, so clusters built from more
      // windows score higher against qThresh.
      FaceDetection detection = new FaceDetection(r/n, c/n, s/n, q, (int)image_width, (int)image_height, needCapture);
      ret.add(detection);
    }
    // Keeps only clusters that captureIfNeed accepts; when none is accepted the unfiltered
    // clusters are returned.
    if (ret.size() > 0 && captureArgs != null) {
      double top = captureArgs.getDouble("top");
      double bottom = captureArgs.getDouble("bottom");
      double left = captureArgs.getDouble("left");
      double right = captureArgs.getDouble("right");
      double minSize = captureArgs.getDouble("minSize");
      ArrayList<FaceDetection> faces = new ArrayList<>();
      for (FaceDetection d: ret) {
        if (d.captureIfNeed(left, top, right, bottom, minSize)) {
          faces.add(d);
        }
      }
      if (faces.size() > 0) {
        return faces;
      }
    }
    return ret;
  }

  // search the image pyramid
  public ArrayList<FaceDetection> findObjects(int[] pixels, int nrows, int ncols, int step, boolean needCapture)
  {
    double r;
    double c;
    double s;
    double maxs;
    double mins;
    ArrayList<FaceDetection> detections = new ArrayList<FaceDetection>();
    // Window sizes run from a quarter of the columns up to all of them, multiplied by scaleFactor
    // each pass, e.g. 480 columns gives 120, 132, 145.2 and so on.
    maxs = (double)ncols;
    mins = 0.25* (double)ncols;
    s = mins;
    for (; s<=maxs; s*=scaleFactor) {
      // detection windows overlap by (1-shiftFactor)*100%
      int stepr = (int)Math.max(shiftFactor*s, 1.0);
      int stepc = (int)Math.max(shiftFactor*s, 1.0);
      // Centres stay more than half a window from each edge, so the sampled offsets remain inside
      // the image.
      for (r = (int)((s / 2) + 1); r <= nrows - (int)((s / 2) + 1); r+=stepr){
        for (c = (int)((s / 2) + 1); c <= ncols - (int)((s / 2) + 1); c+=stepc){
          double q = runCascade(r, c, s, pixels, step);
          if (q > 0) {
            detections.add(new FaceDetection(r, c, s, q, ncols, nrows, needCapture));
          }
        }
      }
    }
    // clustering
    return clusterDetections(detections, needCapture);
  }

  public FaceDetection detectOneFace(int[] pixels, int width, int height, int stride, boolean needCapture) {
    // Height is passed as the row count and width as the column count to match findObjects.
    ArrayList<FaceDetection> faces = findObjects(pixels, height, width, stride, needCapture);
    FaceDetection one = null;
    for (FaceDetection f: faces) {
      if (f.q > qThresh) {
        Log.d("FaceDetector", "Find R:" + f.r + ",c:" + f.c + ",s:" + f.s + ",q:" + f.q);
        // Among clusters over qThresh the largest window wins; null when none qualifies.
        if (one == null || one.s < f.s) {
          one = f;
        }
      }
    }
    return one;
  }

  //for android camera view
  public FaceDetection detectFace4Camera(
          byte[] bytes, int width, int height,
          int orientation,
          boolean needCapture
  ) {
    if (ntrees == 0) {
      return null;
    }
    byte [] cameraRaw = bytes;
    // nrows holds the frame width and ncols its height; a frame not wider than tall is used as is.
    int nrows = width;
    int ncols = height;
    if (nrows > ncols) {
      nrows = height;
      ncols = width;
      // After rotation the frame is height pixels wide and width tall, which nrows and ncols now
      // hold.
      cameraRaw = rotateYUV420Degree90(bytes, width, height);
    }
    int[] pixels = new int[nrows * ncols];
    getGrayFromCameraRaw(cameraRaw, nrows, ncols, pixels);
    FaceDetection one = detectOneFace(pixels, nrows, ncols, nrows, needCapture);
    if (needCapture && one != null && captureArgs != null) {
      // Falls back to 2097152 when the key is absent.
      int maxLength = captureArgs.hasKey("maxLength") ? captureArgs.getInt("maxLength") : 2097152;
      // The grayscale array is overwritten with colour pixels for the capture.
      convertYUV420_NV21toARGB8888(cameraRaw, nrows, ncols, pixels);
      one.captureImage(pixels, maxLength);
    }
    return one;
  }

  private static int[] getGrayFromCameraRaw(byte[] raw, int width, int height, int[] out) {
    convertYUV420_NV21toARGB8888(raw, width, height, out);
    int i = 0;
    for (int x: out) {
      // Luma as 0.2R + 0.7G + 0.1B in integers: white gives (510+1785+255)/10 = 255.
      int y = (((x & 0x00ff0000) >> 16) * 2 + ((x & 0x0000ff00) >> 8) * 7 + (x & 0x000000ff)) / 10;
      out[i] = y;
      i++;
    }
    return out;
  }

  public FaceDetection detectFaceByBitmap(Bitmap bitmap, int orientation) {
    Bitmap altered = applyOrientation(bitmap, orientation);
    // The copy is ARGB_8888, so the row byte count divided by 4 is the row stride in pixels.
    Bitmap gray = altered.copy(Bitmap.Config.ARGB_8888, false);
    int stride = gray.getRowBytes();
    int nrows = gray.getWidth();
    int ncols = gray.getHeight();
    int[] pixels = new int[nrows * ncols];
    gray.getPixels(pixels, 0, nrows, 0, 0, nrows, ncols);
    int i = 0;
    for (int x: pixels) {
      int y = (((x & 0x00ff0000) >> 16) * 2 + ((x & 0x0000ff00) >> 8) * 7 + (x & 0x000000ff)) / 10;
      pixels[i] = y;
      i++;
    }
    FaceDetection one = detectOneFace(pixels, nrows, ncols, stride / 4, true);
    if (one != null && captureArgs != null) {
      int maxLength = captureArgs.hasKey("maxLength") ? captureArgs.getInt("maxLength") : 2097152;
      // Colour pixels are read again because the array now holds grayscale values.
      gray.getPixels(pixels, 0, nrows, 0, 0, nrows, ncols);
      one.captureImage(pixels, maxLength);
    }
    return one;
  }

  public FaceDetection detectFaceByFilePath(String filePath) {
    Log.d(TAG, "detectFaceByFilePath:" + filePath);
    Bitmap bitmap = null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Keeps the decoded size free of density scaling.
    options.inScaled = false;
    bitmap = BitmapFactory.decodeFile(filePath, options);
    int orientation = 0;
    try {
      ExifInterface exif = new ExifInterface(filePath);
      // If EXIF cannot be read, orientation stays 0, which applyOrientation leaves unrotated.
      orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return detectFaceByBitmap(bitmap, orientation);
  }

  private Bitmap applyOrientation(Bitmap bitmap, int orientation) {
    int rotate = 0;
    switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        rotate = 90;
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        rotate = 180;
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        rotate = 270;
        break;
      // Flips and every other value return the bitmap unchanged.
      default:
        return bitmap;
    }
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    Matrix mtx = new Matrix();
    mtx.postRotate(rotate);
    return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
  }


  /**
   * NV21 holds the full Y plane, then interleaved V and U bytes, one pair for each 2x2 block of
   * pixels.
   */
  static int[] convertYUV420_NV21toARGB8888(byte [] input, int width, int height, int[] output) {
    final int frameSize = width * height;
    int yp = 0;
    int uvp = frameSize;
    // each pass converts a 2x2 block sharing one VU pair
    while (yp < frameSize) {
      int y1 = (0xff & ((int) input[yp]));
      int y2 = (0xff & ((int) input[yp + 1]));

      int y3 = (0xff & ((int) input[yp + width]));
      int y4 = (0xff & ((int) input[yp + width + 1]));

      int v = (0xff & input[uvp]);
      int u = (0xff & input[uvp + 1]);
      v = v - 128;
      u = u - 128;

      // YUV byte to RGB int
      output[yp] = convertYUVtoARGB(y1, v, u);
      output[yp + 1] = convertYUVtoARGB(y2, v, u);
      output[yp + width] = convertYUVtoARGB(y3, v, u);
      output[yp + width + 1] = convertYUVtoARGB(y4, v, u);

      // at the end of a row skip the next one, already handled as the lower half of the blocks
      if (yp != 0 && (yp + 2 )% width == 0){
        yp += width;
      }

      yp += 2;
      uvp += 2;
    }

    return output;
  }

  static byte [] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight)
  {
    // NV21 needs 1.5 bytes per pixel: the Y plane plus half as much chroma.
    byte [] yuv = new byte[imageWidth*imageHeight*3/2];
    // Rotate the Y luma
    int i = 0;
    // Each output row is one input column, taken from the rightmost leftward and read top to
    // bottom.
    for(int x = imageWidth-1;x >= 0;x--)
    {
      for(int y = 0;y < imageHeight;y++)
      {
        yuv[i] = data[y*imageWidth+x];
        i++;
      }
    }
    // Rotate the U and V color components
    for(int x = imageWidth-1;x > 0;x=x-2)
    {
      for(int y = 0;y < imageHeight/2;y++)
      {
        yuv[i] = data[(imageWidth*imageHeight)+(y*imageWidth)+(x-1)];
        i++;
        yuv[i] = data[(imageWidth*imageHeight)+(y*imageWidth)+x];
        i++;
      }
    }
    return yuv;
  }

  static int convertYUVtoARGB(int y, int v, int u) {
    int r,g,b;
    r = y + (int)(1.4f*v);
    g = y - (int)(0.344f*u+0.714f*v);
    b = y + (int)(1.7f*u);
    // Sums can leave 0..255, e.g. y 250 with v 100 gives r 390, clamped to 255.
    r = r>255? 255 : r<0 ? 0 : r;
    g = g>255? 255 : g<0 ? 0 : g;
    b = b>255? 255 : b<0 ? 0 : b;
    // Alpha is always fully opaque.
    return 0xff000000 | (r<<16) | (g<<8) | b;
  }
}
