/*
 * Collects a handwritten signature, turns it into a cropped, size-capped PNG on external storage,
 * and then asks the shared SealManager to apply for a seal with the signer's name and ID number.
 * The intent extras are read in onCreate, and the JWT goes to SealManager there, before any save
 * can reach checkSeal. Pressing save runs the bitmap through thumbnail scaling, border cropping
 * and PNG shrinking, in that order. The PNG lands at the same Signature.png path that SealManager
 * later uploads, so it must be written before checkSeal starts its task.
 */
package com.quasadex.expert;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CollectSignActivity extends AppCompatActivity {

    private String fullName;
    private String idNumber;
    private String jwtString;
    private Button clearButton;
    private Button saveButton;
    private SignaturePad signaturePad;
    private SealManager sealManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_sign);
        fullName = getIntent().getStringExtra("fullName");
        idNumber = getIntent().getStringExtra("idNumber");
        jwtString = getIntent().getStringExtra("jwtString");
        // Returns the single SealManager and rebinds its context to this activity, which the seal
        // task then uses for its progress dialog, its toasts and the finish call on success.
        sealManager = SealManager.getSealManager(this);
        sealManager.setJwtString(jwtString);
        signaturePad = (SignaturePad) findViewById(R.id.signature);
        clearButton = (Button) findViewById(R.id.clearButton);
        saveButton = (Button) findViewById(R.id.saveButton);
        // Keeps both buttons in step with the pad: any stroke enables them, and clearing the pad
        // disables them again.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }
            @Override
            public void onSigned() {
                clearButton.setEnabled(true);
                saveButton.setEnabled(true);
            }
            @Override
            public void onClear() {
                clearButton.setEnabled(false);
                saveButton.setEnabled(false);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePad.clear();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signaturePad.isEmpty()) {
                    return;
                }
                Bitmap bmp = signaturePad.getTransparentSignatureBitmap();
                // Scales and centre-crops the pad bitmap to the pad view's current width and
                // height in pixels.
                Bitmap bmp2 = ThumbnailUtils.extractThumbnail(bmp,signaturePad.getWidth(),signaturePad.getHeight());
                // Trims transparent borders down to the strokes' bounding box, and the cropped
                // result replaces the full bitmap in bmp.
                bmp = getTransparentSignatureBitmap(bmp2);
                // The save reports false on any exception, which leads to the failure dialog below
                // instead of the seal step.
                if (addPNGSignatureToFolder(bmp)) {
                    try {
                        // Any exception from reading the file back or from checkSeal is shown as a
                        // long toast, and the activity stays open.
                        encodeBase64File(Environment.getExternalStorageDirectory() + "/tellafen/Signature.png");
                        sealManager.checkSeal(fullName, idNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(CollectSignActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The activity finishes only once this dialog is dismissed, so the user sees
                    // the message before the page closes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CollectSignActivity.this);
                    builder.setMessage("手写采集失败，请重新尝试采集");
                    // 提示关闭后再结束页面
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            CollectSignActivity.this.finish();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Makes a directory called Name under the external storage root. When mkdirs returns false,
     * for example because the directory already exists, createNewFile is tried on the same path,
     * and it creates nothing if anything is already there.
     */
    public File creatFolder(String Name)throws IOException{
        File destDir = new File(Environment.getExternalStorageDirectory(), Name);
        if (!destDir.mkdirs()) {
            destDir.createNewFile();
        }
        return  destDir;
    }

    /* 将位图保存指定文件夹下的PNG文件 */
    public void saveBitmapToPNG(Bitmap bitmap, String file) throws IOException {

        /*输出流提供了将大批数组的数据写入底层输出流的便捷途径*/
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The full-size PNG stays in baos only if the first 80% step would already be 300 pixels
        // wide or less.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 未缩小的位图作为初始内容
        int percent = 10, flag=1;
        // Scale factors are 0.8, 0.6, 0.4 and 0.2 of the original, each computed with integer
        // division. Example: width 1000 gives 800, 600 and 400, then 200 fails the test, so the
        // 400-wide PNG is kept. Width 350 gives 280 at once, so the original stays.
        while (bitmap.getWidth()*(percent-flag*2)/percent > 300){// 缩小后宽度仍大于300像素时继续
            baos.reset();// 重置baos即清空baos
            // 将传入的位图创建出新的宽和高位图(长宽均为原来的0.?倍)
            Bitmap bitmapNew = Bitmap.createScaledBitmap(bitmap,
                    bitmap.getWidth()*(percent-flag*2)/percent, bitmap.getHeight()*(percent-flag*2)/percent, false);
            final Canvas canvas = new Canvas(bitmapNew);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawBitmap(bitmapNew, 0, 0, null);
            bitmapNew.compress(Bitmap.CompressFormat.PNG, 100, baos);// 将新位图压缩至baos
            flag++;
        }
        File destDir = new File(Environment.getExternalStorageDirectory(), "/tellafen");
        if (!destDir.mkdirs()) {
            destDir.createNewFile();
        }
        File saveFile;
        if (destDir.exists()) {
            saveFile = new File(destDir, file);
        } else {
            saveFile = null;
        }

        // Failures to open or write the file are logged and rethrown, so addPNGSignatureToFolder
        // reports false.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(saveFile);
            try {
                //把输出流写入文件
                Log.e("baos1111111", baos.toByteArray().length+"");
                out.write(baos.toByteArray());
                out.flush();
                out.close();
            } catch (IOException e) {
                Log.e("ccc",e.getMessage());
                e.printStackTrace();
                throw e;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        // Recycles the caller's bitmap after the write, so the caller must not draw or read it
        // afterwards.
        recycleBitmap(bitmap);// 把需要回收的位置传入回收方法中
    }

    /* 回收位图 */
    public void recycleBitmap(Bitmap... bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (Bitmap bm : bitmaps) {
            if (null != bm && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    /* 保存为PNG格式 将位图保存指定文件夹下的PNG文件*/
    public boolean addPNGSignatureToFolder(Bitmap signature) {
        boolean result = false;
        try {
            saveBitmapToPNG(signature, "Signature.png");// 这里需要传入一个文件名：命名为"Signature.png"
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the whole file in one read call into a buffer sized from its length, then encodes it
     * with Base64.DEFAULT, which breaks the output into lines. A missing file throws
     * FileNotFoundException.
     */
    public static String encodeBase64File(String path) throws Exception {
        File  file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[ ] buffer = new byte[(int)file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * Finds the bounding box of all pixels that are not Color.TRANSPARENT and crops to it, and
     * each later scan is narrowed by the bounds already found. Example: drawn pixels only at
     * (5,10) and (20,3) give xMin 5, yMin 3, xMax 20 and yMax 10, so the crop is 16 by 8 pixels.
     */
    public Bitmap getTransparentSignatureBitmap(Bitmap signature) {
        int width = signature.getWidth(), height = signature.getHeight();
        int xMin = Integer.MAX_VALUE;
        boolean foundPixel = false;

        // Leftmost column containing a drawn pixel
        for (int x = 0; x < width && !foundPixel; x++) {
            for (int y = 0; y < height; y++) {
                if (signature.getPixel(x, y) != Color.TRANSPARENT) {
                    xMin = x;
                    foundPixel = true;
                    break;
                }
            }
        }
        // A bitmap with no drawn pixel yields null rather than a zero-sized crop.
        if (!foundPixel) return null;

        // Topmost row containing a drawn pixel
        int yMin = Integer.MAX_VALUE;
        boolean found = false;
        for (int y = 0; y < height && !found; y++) {
            // Starting at xMin is enough, because no column to the left of it holds a drawn pixel.
            for (int x = xMin; x < width; x++) {
                if (signature.getPixel(x, y) != Color.TRANSPARENT) {
                    yMin = y;
                    found = true;
                    break;
                }
            }
        }

        // Rightmost column containing a drawn pixel
        int yMax = Integer.MIN_VALUE;
        int xMax = Integer.MIN_VALUE;
        found = false;
        for (int x = width - 1; x >= xMin && !found; x--) {
            for (int y = yMin; y < height; y++) {
                if (signature.getPixel(x, y) != Color.TRANSPARENT) {
                    xMax = x;
                    found = true;
                    break;
                }
            }
        }

        // Bottommost row containing a drawn pixel
        found = false;
        for (int y = height - 1; y >= yMin && !found; y--) {
            // Only columns from xMin to xMax can hold drawn pixels, so the row scan stays within
            // them.
            for (int x = xMin; x <= xMax; x++) {
                if (signature.getPixel(x, y) != Color.TRANSPARENT) {
                    yMax = y;
                    found = true;
                    break;
                }
            }
        }

        // Crop signature bitmap -- no scaling/ resizing; xMax and yMax are drawn pixels too
        return Bitmap.createBitmap(signature, xMin, yMin, xMax - xMin + 1, yMax - yMin + 1);
    }

}
