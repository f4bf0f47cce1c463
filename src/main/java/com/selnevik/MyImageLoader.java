/*
 * Loads downscaled video thumbnails into ImageViews using one background thread. DisplayImage
 * records the latest URL for each view, serves a bitmap from the shared soft-reference cache in
 * PT180MainActivity when it can, and otherwise shows a placeholder and queues a request. The
 * PhotosLoader thread waits on the queue's stack and pops the newest request first. It reads the
 * saved image bytes or grabs a frame from the video URL, decodes a small bitmap and caches it. It
 * then posts the bitmap to the UI thread only if the view still maps to that URL.
 */
package com.selnevik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.view.DownloadImageData;
import com.selnevik.selnevik.R;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class MyImageLoader {
	/**
	 * The weak keys let discarded views be collected, and the synchronized wrapper guards access
	 * from the UI thread and the loader thread.
	 */
	private Map<ImageView, String> map = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private String imageUrl;
	private String imageName;
	// 图片线程循环处理队列 pop打包
	public PhotosQueue photosQueue = new PhotosQueue();
	private PhotosLoader photoLoaderThread;
	private Context context;
	private DownloadImageData downloadImageData;
	
	public MyImageLoader(Context context) {
		this.context = context;
		// Created here but started lazily on the first loadphoto call.
		photoLoaderThread = new PhotosLoader();
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY);
		downloadImageData = new DownloadImageData( context);
	}

	// 显示图片的方法
	public void DisplayImage(ImageView imageView, String filename, String url) {
		this.imageUrl = url;
		// 放进map
		map.put(imageView, url);
		// 从缓存中提取
		Bitmap bmp = get(url);
		// 判断缓存中是否存在图片
		if (bmp != null) // 缓存中存在
		{
			imageView.setImageBitmap(bmp);
		} else // 不存在的话加载并添加进缓存
		{
			// 采用图片线程处理类 利用循环池进行多线程的阻塞实现
			loadphoto(url,filename,imageView);
			imageView.setImageResource(R.drawable.pt180_ic_replay_loadingbitmap);

		}

	}

	/**
	 * Returns null both when the URL is absent and when its soft reference has been cleared.
	 */
	public Bitmap get(String url) {
		if (!PT180MainActivity.cache.containsKey(url)) {
			return null;
		} else {
			SoftReference<Bitmap> s = PT180MainActivity.cache.get(url);
			return s.get();
		}
	}

	// 裹一层数据对象，将图片的url以及ImageView 以 PhotoInfo添加进去
	public void loadphoto(String url,String filename,ImageView imageView) {
		// 目的是將同一个 imageView 旧的请求去除
		 photosQueue.Clean(imageView);
		PhotoInfo photoToLoad = new PhotoInfo(url,filename,imageView);
		// 在上面synchronized 为 读取同步（自动休眠进入等待状态，让下面的 进入） ，防止同一时刻访问，线程冲突
		synchronized (photosQueue.stack) {
			photosQueue.stack.push(photoToLoad);
			// 都 push完成后，唤醒待下载工作
			photosQueue.stack.notifyAll();
		}
		// A thread can be started only once, so this starts it only while it is still NEW.
		if (photoLoaderThread.getState() == Thread.State.NEW) // 只在未开启前开启
			photoLoaderThread.start();
	}

	// 线程处理类，一个暂停的线程，然后给定任务建立bitmap
	class PhotosLoader extends Thread {
		public void run() {
			try {
				// 当前队列中是否有图片
				while (true) {
					// 队列为空时进入等待状态
					synchronized (photosQueue.stack) {
						if (photosQueue.stack.size() == 0)
							photosQueue.stack.wait();
					}
					// The size is checked outside the lock and checked again inside it, because
					// the stack can change in between.
					if (photosQueue.stack.size() != 0) {
						PhotoInfo photoToLoad = null;
						// 将队列中的图片弹出,在上面synchronized 为 读取同步（自动休眠进入等待状态，让下面的 进入）
						// ，防止同一时刻访问，线程冲突
						synchronized (photosQueue.stack) {
							// 出栈
							if (photosQueue.stack.size() == 0)
								continue;
							photoToLoad = photosQueue.stack.pop();
						}
						// 把图片解码,获取bt
						Bitmap bmp = getBitmap(photoToLoad.imageName,photoToLoad.url);
						//将图片资源放入缓存
						PT180MainActivity.cache.put(photoToLoad.url,new SoftReference<Bitmap>(bmp));
						// 利用bitmapdisplay完成ui界面的更新
						String mV = map.get(photoToLoad.imageView);
						// 只在 imageView 仍对应该 url 时更新
						if (mV != null && mV.equals(photoToLoad.url)) {
							BitmapDisplayer bd = new BitmapDisplayer(bmp,photoToLoad.imageView);
							// The view's context is assumed to be an Activity so the update can
							// run on its UI thread.
							Activity a = (Activity) photoToLoad.imageView.getContext();
							a.runOnUiThread(bd);
						}
					}
					// An interrupt ends the loop here, or through InterruptedException thrown from
					// wait.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;

		public BitmapDisplayer(Bitmap b, ImageView imgV) {
			bitmap = b;
			imageView = imgV;
		}

		public void run() { //将图片加载到imageView上
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Reads saved bytes by name. On a miss it extracts a frame from imgurl, stores it as PNG bytes
	 * and saves them. It decodes bounds first, then decodes with inSampleSize set to the longer
	 * side divided by 100. For 1920x1080, be is 19, which the decoder rounds down to 16, giving
	 * about 120x67. Any exception, such as having no bytes to decode, returns null.
	 */
	public Bitmap getBitmap(String imgName,String imgurl) {
		try {
			byte[] bitmapByte = downloadImageData.readImage(imgName);
			if(bitmapByte == null){
					//文件不存在所以需要先读后写
				    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						Bitmap bitmap;
						try {
							mmr.setDataSource(imgurl);
							bitmap = mmr.getFrameAtTime();
						} finally {
							mmr.release();
						}
					if(bitmap !=null){
							bitmapByte = Bitmap2Bytes(bitmap);
						}
						downloadImageData.saveImage(imgName,bitmapByte);
					}
			
				// 压缩尺寸
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, o);
				float with = o.outWidth; // 图片的实际宽度
				float height = o.outHeight; // 图片的实际高度
				int be = 1;
				// 缩放比
				if(height > with){
						be = (int)(height / (float)100);
					}else{
						be = (int)(with / (float)100);
					}
				// A longer side under 100 pixels gives 0, which is clamped to 1 so the image is
				// not scaled.
				if (be <= 0) be = 1; // be=1表示不缩放
					o.inSampleSize = be; // 设置缩放比例

				o.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length,o);
			
				return bitmap;
			}catch (Exception e){
				 return null;
			}
		
	}
	
	// 将Bitmap转化成Byte数组
		public byte[] Bitmap2Bytes(Bitmap bm) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			return baos.toByteArray();
		}
		
	

	private class PhotoInfo {
		public String url;
		public ImageView imageView;
		public String imageName;

		public PhotoInfo(String u, String n, ImageView i) {
			url = u;
			imageView = i;
			imageName = n;
		}
	}

	/**
	 * Both clean methods lock the stack, the same monitor the loader waits on.
	 */
	public class PhotosQueue { // 图片加载队列
		// 其实相当于一个imageview 队列
		private Stack<PhotoInfo> stack = new Stack<PhotoInfo>();

		// 移除 对应imageView 已经存在的项，根据imageview 的位置
		public void Clean(ImageView view) {
			synchronized (stack) {
				for (int i = 0; i < stack.size(); i++) {
					if (stack.get(i).imageView == view) {
						stack.remove(i);
						// Stepping back after a removal keeps the element that shifted into index
						// i from being skipped.
						i--;
					}
				}
			}
		}
		// 根据文件名移除已经存在的项
			public void CleanFileName(String imageName) {
				synchronized (stack) {
					for (int i = 0; i < stack.size(); i++) {
						// TextUtils.equals treats two nulls as equal, so requests with a null name
						// are removed for a null argument.
						if (TextUtils.equals(stack.get(i).imageName, imageName)) {
							stack.remove(i);
							i--;
						}
					}
				}
			}
		}
	
}
