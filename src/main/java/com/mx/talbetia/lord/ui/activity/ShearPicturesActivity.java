/*
 * Obtains an image from the gallery or the camera according to the "type" extra. It shows the
 * image in a ClipZoomImageView, lets the user rotate it in 90-degree steps, and on save stores the
 * clipped region as a Base64 JPEG under the "HeadPortrait" preference, then finishes. onCreate
 * starts the picker with request code 1 for the gallery or 2 for the camera. onActivityResult puts
 * the result in bm_degree, which the rotate button uses as its first source. Rotation alternates
 * between bm and bm2, and degree records which one holds the latest image.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.photoViewUtil.ClipZoomImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 裁剪照片
 */
public class ShearPicturesActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout left_return_btn,save_btn,rotating_btn;    //返回 保存 旋转
	private TextView		the_title;
	private ClipZoomImageView imageView;
	/**
	 * Source image set in onActivityResult; the rotate button does nothing while it is null.
	 */
	private Bitmap bm_degree = null ;
	private Bitmap bm = null;
	private Bitmap bm2 = null;
	private Bitmap bm3 = null;
	private BitmapDrawable drawable_degree = null;
	/**
	 * Flips between 0 and 90 on each press; it picks which of bm and bm2 is rotated next, not the
	 * total angle shown.
	 */
	private int degree = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.dalvera.R.layout.shear_pictures_lay);
		
		// A "type" other than "Photo" or "Camera" launches nothing, and the screen shows an empty
		// image view.
		if(getIntent().getExtras().get("type").equals("Photo")){
			Intent intent = new Intent(Intent.ACTION_PICK, null);  
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");  
			startActivityForResult(intent, 1);  
		}else if (getIntent().getExtras().get("type").equals("Camera")) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");  
			startActivityForResult(intent, 2);   
		}
		
		left_return_btn = (RelativeLayout) findViewById(R.string.yixin_client_inavailable);
		save_btn   = (RelativeLayout) findViewById(com.mx.syvinia.R.id.save_btn);
		the_title  =  (TextView) findViewById(com.mx.syvinia.R.id.the_title);
		the_title.setText(getResources().getString(com.mx.dalvera.R.id.detail_goods_name));

		rotating_btn  = (RelativeLayout) findViewById(com.mx.syvinia.R.id.rotating_btn);
		
        //   点击事件
		left_return_btn.setOnClickListener(this); 
		save_btn.setOnClickListener(this);
		rotating_btn.setOnClickListener(this);
		
		imageView = (ClipZoomImageView) findViewById(com.mx.syvinia.R.id.id_clipImageLayout);
		imageView.setHorizontalPadding(55);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Null data, as when the picker returns nothing, closes this screen; resultCode is not
			// consulted.
			if(data != null && !data.equals("")){
				Uri pickedImage = data.getData();
				String Photo_path = getPath(pickedImage);
				// The file is decoded twice, so the displayed bitmap is separate from bm_degree,
				// which rotateBitmapByDegree may recycle later.
				bm_degree = lessenUriImage(Photo_path);
		        BitmapDrawable drawable = new BitmapDrawable(getResources(),lessenUriImage(Photo_path));
				imageView.setImageDrawable(drawable);
			}else{
				finish();
			}
			break;
			
		case 2:
			if(data != null && !data.equals("")){
				// With no output location supplied, the camera returns only a small thumbnail
				// bitmap in the "data" extra.
				Bitmap bitmap = (Bitmap)data.getParcelableExtra("data");
				if(bitmap != null && !bitmap.equals("")){
					bm_degree = bitmap;
					BitmapDrawable drawable = new BitmapDrawable(getResources(),bitmap);
					imageView.setImageDrawable(drawable);
				}
			}else{
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.yixin_client_inavailable:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			finish();
			break;
		case com.mx.syvinia.R.id.save_btn:
			ServiceDialog.ButtonClickZoomInAnimation(save_btn,0.75f);
			// If clip returns null, nothing is saved, but the screen still closes.
			Bitmap bitmap = imageView.clip();
			if(bitmap != null){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality 100 keeps the most detail. Base64.DEFAULT also inserts line breaks into
				// the stored string.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);   //压缩位数
				byte[] bytes = baos.toByteArray();
				
				String photo_str = Base64.encodeToString(bytes,Base64.DEFAULT);
				PreferenceHelper.getMyPreference().getEditor().putString("HeadPortrait", photo_str).commit();  //保存头像
			}		
			finish();
			break;
		case com.mx.syvinia.R.id.rotating_btn:
			ServiceDialog.ButtonClickZoomInAnimation(rotating_btn,0.75f);
			if(bm_degree != null && !bm_degree.equals("")){
				if(drawable_degree != null){
					drawable_degree = null;
				}
				// Trace: the first press rotates bm_degree into bm and sets degree to 90. The
				// second rotates bm into bm2 and sets it back to 0. The third rotates bm2 into bm,
				// and so on. Each press turns the shown image 90 degrees further (90, 180, 270,
				// ...). The rotated input is recycled each time.
				if(degree == 0){
					if(bm2 != null){
						bm = rotateBitmapByDegree(bm2,90);
					}else{
						bm = rotateBitmapByDegree(bm_degree,90);
					}
					bm3 = bm;
					degree = 90;		
					
				}else if(degree == 90){
					bm2 = rotateBitmapByDegree(bm,90);
					bm3 = bm2;
					degree = 0;
				}
				if(bm3 != null){
					drawable_degree = new BitmapDrawable(getResources(),bm3);
					imageView.setImageDrawable(drawable_degree);
				}
			}
			break;
		}
	}

	/** 
	 * 按指定的度数旋转位图 
	 * @param bitmap 
	 * @param degree 
	 * @return 
	 */  
	public Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {  
	    // Returns a filtered, rotated copy and recycles the input, so callers must stop using the
	    // bitmap they passed in. If allocation runs out of memory, the input is returned unrotated
	    // and not recycled. Example: a 300x200 bitmap turned 90 degrees comes back 200x300.
	    int width = bitmap.getWidth();  
	    int height = bitmap.getHeight();  
	    
	    Matrix matrix = new Matrix(); 
	    // Scale 1 keeps the size; only the rotation changes the result.
	    matrix.postScale(1,1); //长和宽放大缩小的比例  
	    matrix.postRotate(degree);  
	    Bitmap bitmap_rotate = null;
	    try{  
	    	bitmap_rotate =Bitmap.createBitmap(bitmap,0,0, width, height,matrix, true);  
	    }catch(OutOfMemoryError oom){
	    }
	    
	    if (bitmap_rotate == null) {  
	        bitmap_rotate = bitmap;  
	    }  
	  
	    if (bitmap != bitmap_rotate) {  
	        bitmap.recycle();  
	    }  
	    return bitmap_rotate;  
	} 
	
	/**
	 * Encodes to JPEG, dropping to quality 50 if the result is over 1024 KB. It then reads only
	 * the bounds and sets a sample size from the longer side divided by 200. Example: 1000x600
	 * gives be=5, which the decoder rounds down to 4, yielding 250x150. A square image hits
	 * neither branch and keeps be=1. The decoded bitmap then goes through compressImage.
	 */
	private Bitmap comp(Bitmap bitmap_comp) {    //图片压缩处理
		ByteArrayOutputStream baos = new ByteArrayOutputStream();    
	    bitmap_comp.compress(Bitmap.CompressFormat.JPEG, 100, baos);    
	    if(baos.toByteArray().length / 1024 > 1024) {  //判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出  
	            baos.reset();//重置baos即清空baos  
	            bitmap_comp.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中  
	        }
	    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());    
	    BitmapFactory.Options newOpts = new BitmapFactory.Options();   
	    newOpts.inJustDecodeBounds = true;  
	    Bitmap bitmap_e = BitmapFactory.decodeStream(isBm, null, newOpts);    
	    newOpts.inJustDecodeBounds = false;    
	    int w = newOpts.outWidth;    
	    int h = newOpts.outHeight;   
	    float hh = 200f;  
	    float ww = 200f; 
	    int be = 1; //be=1表示不缩放    
	    if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放    
	        be = (int) (newOpts.outWidth / ww);   
	    } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放    
	        be = (int) (newOpts.outHeight / hh);    
	    }   
	    if (be <= 0)   
	        be = 1;    
	    newOpts.inSampleSize = be;//设置缩放比例    
	    //压缩好比例大小后再进行质量压缩  
	    bitmap_e = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);  
	    bitmap_e =compressImage(bitmap_e); //进行压缩  
	    return bitmap_e;     
	}
	    
	/**
	 * Re-encodes at quality 100, 90, 80 and so on, dropping 10 each time while the bytes exceed
	 * 100 KB. It then decodes the final bytes into a new bitmap of the same size.
	 */
	private Bitmap compressImage(Bitmap bm_c) {  
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    bm_c.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
	    int options = 100;  
	    while ( baos.toByteArray().length / 1024>100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩         
	        baos.reset();//重置baos即清空baos  
	        options -= 10;//每次都减少10  
	        bm_c.compress(Bitmap.CompressFormat.JPEG, options, baos); //这里压缩options%，把压缩后的数据存放到baos中  
	    } 
	    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
	    Bitmap bitampCom = BitmapFactory.decodeStream(isBm, null,null);  
	    return bitampCom;  
	} 
	
	/**
	 * Reads the file path from the first row of the DATA column; managedQuery ties the cursor to
	 * this activity's lifecycle.
	 */
	public String getPath(Uri uri) {  
        String[] projection = {MediaStore.Images.Media.DATA};   
        Cursor cursor = managedQuery(uri, projection,null, null, null);   
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
        cursor.moveToFirst();   
        return cursor.getString(column_index);  
    }  
	
	/**
	 * A first pass reads only the dimensions. The sample size is the integer height divided by
	 * 320. Example: a height of 1280 gives 4, so the image decodes about 320 tall. A height under
	 * 320 gives 0, which is raised to 1 and decodes at full size.
	 */
	public static final Bitmap lessenUriImage(String path) {
	    BitmapFactory.Options opts = new BitmapFactory.Options();  
	    opts.inJustDecodeBounds = true;  
	    Bitmap bmp = BitmapFactory.decodeFile(path, opts);  
	  
	    opts.inJustDecodeBounds = false;  
	    int be = (int)(opts.outHeight / (float)320);  
	  
	    if (be <= 0)  
	         be = 1;  
	         opts.inSampleSize = be;  
	         bmp = BitmapFactory.decodeFile(path, opts);  
	         // A null path or a file that does not decode gives null, which is returned as is.
	         if (bmp != null) {
	             int w = bmp.getWidth();  
	             int h = bmp.getHeight();  
	             System.out.println(w + " " + h);  
	         }
	  
	    return bmp;  
	} 
}
