/*
 * A callback through which a video player passes the surface size, the visible video size and the
 * sample aspect ratio, so the implementer can lay out its display surface.
 */
package com.elreto.main.ipcamera.vlc.videolan;

public interface IVideoPlayer {
	/**
	 * Set the surface layout. It should be called when SurfaceHolder.Callback.surfaceChanged() is called.
	 * @param width The width of the surface.
	 * @param height The height of the surface.
	 * @param visible_width The visible width of video.
	 * @param visible_height The visible height of video.
	 * @param sar_num SAR.num
	 * @param sar_den SAR.den
	 */
	public void setSurfaceSize(int width,
			int height,
			int visible_width,
			int visible_height,
			int sar_num,
			int sar_den);
}
