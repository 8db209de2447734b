/*
 * Picks a watermark PNG matched to a frame width and bit depth and copies it from bundled
 * resources into the cache directory. It then decodes the image, places it at the bottom-right
 * with a margin, and hands back its raw pixel bytes. The fields hold the current bitmap, its size
 * and its position. When _scaled is set, the existing bitmap (from scaleFromFile or setBitmap) is
 * reused instead of reloaded. When _reset is set, the pixel request returns null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.dradalia.camerafi.LibraryLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class WatermarkImage
{
  private int _width;
  private int _height;
  private boolean _enabled = true;
  private Bitmap _bitmap = null;
  private int _posX = 0;
  private int _posY = 0;
  private int _opacity = 0;
  private boolean _scaled = false;
  private boolean _reset = false;

  public int getWidth()
  {
    return this._width;
  }

  public int getHeight() {
    return this._height;
  }

  public boolean getEnabled() {
    return this._enabled;
  }

  public Bitmap getBitmap() {
    return this._bitmap;
  }

  public void setBitmap(Bitmap bitmap) {
    this._bitmap = bitmap;
  }

  public int getPosX() {
    return this._posX;
  }

  public void setPosX(int posX) {
    this._posX = posX;
  }

  public int getPosY() {
    return this._posY;
  }

  public void setPosY(int posY) {
    this._posY = posY;
  }

  public int getOpacity() {
    return this._opacity;
  }

  public void setOpacity(int opacity) {
    this._opacity = opacity;
  }

  public boolean getScaled() {
    return this._scaled;
  }

  public void setScaled(boolean scaled) {
    this._scaled = scaled;
  }

  public boolean getReset() {
    return this._reset;
  }

  public void setReset(boolean reset) {
    // Resetting zeros the size but keeps the bitmap and position; clearing the flag leaves the
    // size as it was.
    this._reset = reset;
    if (reset) {
      this._width = 0;
      this._height = 0;
    }
  }

  public String prepareWatermarkFile(Context context, int width, boolean is32Bit)
  {
    String fileName;
    String resourceName;
    // Width bands: 1750 and up gives 1920p; 1450–1749 gives 1600p; 1000–1449 gives 1280p; 800–999
    // gives 800p; 700–799 gives 720p; 0–699 gives 640p. When is32Bit is false the "-02" variant is
    // chosen.
    if (width >= 1750) {
      if (is32Bit) {
        fileName = "1920p.png";
        resourceName = "1920p.png";
      }
      else {
        fileName = "1920p-02.png";
        resourceName = "1920p-02.png";
      }
    }
    else if ((width >= 1450) && (width < 1750)) {
      if (is32Bit) {
        fileName = "1600p.png";
        resourceName = "1600p.png";
      }
      else {
        fileName = "1600p-02.png";
        resourceName = "1600p-02.png";
      }
    }
    else if ((width >= 1000) && (width < 1450)) {
      if (is32Bit) {
        fileName = "1280p.png";
        resourceName = "1280p.png";
      }
      else {
        fileName = "1280p-02.png";
        resourceName = "1280p-02.png";
      }
    }
    else if ((width >= 800) && (width < 1000)) {
      if (is32Bit) {
        fileName = "800p.png";
        resourceName = "800p.png";
      }
      else {
        fileName = "800p-02.png";
        resourceName = "800p-02.png";
      }
    }
    else if ((width >= 700) && (width < 800)) {
      if (is32Bit) {
        fileName = "720p.png";
        resourceName = "720p.png";
      }
      else {
        fileName = "720p-02.png";
        resourceName = "720p-02.png";
      }
    }
    else if ((width >= 0) && (width < 700)) {
      if (is32Bit) {
        fileName = "640p.png";
        resourceName = "640p.png";
      }
      else {
        fileName = "640p-02.png";
        resourceName = "640p-02.png";
      }
    }
    else
    {
      // Only a negative width reaches here, and the null names then appear as "null" in both
      // paths.
      fileName = null;
      resourceName = null;
    }
    // The same name is used for the cache file and for the resource under /watermark/. A copy
    // failure is logged and the path is still returned.
    String cachePath = context.getCacheDir().getAbsolutePath() + "/" + fileName;

    String resourcePath = "/watermark/" + resourceName;
    try {
      ResourceCopier.copyResource(resourcePath, cachePath);
    } catch (IOException e) {
      e.printStackTrace();
      LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
    }

    LibraryLog.e(LibraryLog.getMethodName());
    return cachePath;
  }

  public byte[] getWatermarkPixels(Context context, int width, int height, int bitDepth)
  {
    LibraryLog.s(LibraryLog.getMethodName());

    if (this._reset) {
      return null;
    }
    ByteBuffer pixels = null;
    // Only a depth of exactly 32 selects the plain file; any other depth, such as 16 or 24, takes
    // the "-02" variant.
    boolean is32Bit = bitDepth == 32;
    try
    {
      if (!this._scaled) {
        String path = prepareWatermarkFile(context, width, is32Bit);

        // If decoding fails or yields null, the exception is caught below and the method returns
        // null.
        Bitmap source = ((BitmapDrawable)BitmapDrawable.createFromPath(path)).getBitmap();
        this._width = source.getWidth();
        this._height = source.getHeight();
        // Example: for a 1920x1080 frame and a 200x80 image, the margin is 1080/20 = 54, so posX =
        // 1920-200-54 = 1666 and posY = 1080-80-54 = 946. The margin comes from the height for
        // both axes.
        setPosX(width - this._width - height / 20);
        setPosY(height - this._height - height / 20);
        // The previous bitmap is recycled before it is replaced.
        if (this._bitmap != null) this._bitmap.recycle();
        // The target size equals the source size, so this makes a copy at the same dimensions.
        this._bitmap = Bitmap.createScaledBitmap(source, this._width, this._height, true);
      }
      // When _scaled is true, this uses whatever bitmap is already held, unchanged; if none is
      // held, the result is null.
      if (this._bitmap != null) {
        // The buffer matches the bitmap's byte count, e.g. 200x80 in ARGB_8888 at 4 bytes per
        // pixel is 64000 bytes.
        pixels = ByteBuffer.allocate(this._bitmap.getByteCount());
        this._bitmap.copyPixelsToBuffer(pixels);
      }
    }
    catch (Exception e) {
      LibraryLog.l(LibraryLog.getMethodName(), e.toString());
      LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
    }
    LibraryLog.e(LibraryLog.getMethodName());

    return pixels != null ? pixels.array() : null;
  }

  /**
   * Each side is scaled by the factor and truncated, e.g. 400x150 at 0.5 becomes 200x75. Neither
   * _scaled nor the position is changed here.
   */
  public Bitmap scaleFromFile(File file, double scale)
  {
    Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
    if (this._bitmap != null) this._bitmap.recycle();
    this._bitmap = Bitmap.createScaledBitmap(source, (int)(source.getWidth() * scale), (int)(source.getHeight() * scale), true);
    this._width = this._bitmap.getWidth();
    this._height = this._bitmap.getHeight();
    return this._bitmap;
  }
}
