/*
 * Renders decoded video frames with OpenGL ES 2.0 on a GLSurfaceView, either as a flat quad or
 * through one of five fisheye projection modes. A producer thread passes planar YUV frames to
 * writeSample, which copies the planes into three byte buffers under the object lock. The GL
 * thread's onDrawFrame takes the same lock, uploads the planes as three luminance textures, and
 * then either draws the quad or dispatches on VIEW_MODE to circle, cylinder, side_wall,
 * bowlTocylinder or side_NewWall. UI-side setters such as setShowScreenMode, setPosition,
 * setSlide, setZoom and setCruise write shared view state (angleX, lager, TargetLager and the
 * like), and most per-mode draw methods move that state one step per frame toward its targets
 * before they build the matrix. createShaders reads VIEW_TYPE when it builds the vertex shader, so
 * the view type has to be set before the surface is created for the fisheye branch to be compiled
 * in.
 */
package com.velrevia.control;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.velrevia.base.HiLog;
import com.velrevia.coder.HiFisheye;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class HiGLRender implements GLSurfaceView.Renderer {
	/**
	 * Size of the last frame accepted by writeSample. mWidth 0 means no frame is ready:
	 * onDrawFrame then skips drawing, and the next writeSample reallocates the plane buffers
	 * because the size no longer matches.
	 */
	int mHeight = 0;
	ByteBuffer mUByteBuffer = null;
	ByteBuffer mVByteBuffer = null;
	int mWidth = 0;
	ByteBuffer mYByteBuffer = null;
	FloatBuffer positionBuffer = null;
	/**
	 * These attribute and uniform locations are filled in by createShaders after the program
	 * links; until then they hold 0.
	 */
	int positionSlot = 0;
	int programHandle = 0;
	int muMVPMatrixHandle = 0;
	int radiusSlot = 0;
	int texRangeSlot = 0;
	int showModeSlot = 0;
	int percentSlot = 0;
	/**
	 * texture holds the three GL texture names for the Y, U and V planes, generated in
	 * onSurfaceCreated; textureSlot holds the matching sampler uniform locations, which draw binds
	 * to texture units 0, 1 and 2.
	 */
	int[] texture = new int[3];
	int[] textureSlot = new int[3];
	
	int vertexShader = 0;
	int yuvFragmentShader = 0;
	
	/**
	 * Holds the location of the shader's modey uniform once createShaders has run; side_wall
	 * writes a stretch factor through it that depends on the lens type and the screen shape.
	 */
	int modey = 0;
	
	byte[] yuvData = null;
	
	/**
	 * Four vertices of four floats each, drawn as a triangle strip together with
	 * positionBufferData. The pairs are (-1,1)->(0,0), (-1,-1)->(0,1), (1,1)->(1,0) and
	 * (1,-1)->(1,1), so texture row 0 lands at the top of the viewport.
	 */
	FloatBuffer textCoodBuffer = null;
	final float[] textCoodBufferData = { 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F,
			0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F };
	final float[] positionBufferData = { -1F, 1.0F, 0.0F, 1.0F, -1.0F, -1.0F,
			0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F, -1.0F, 0.0F, 1.0F };
	
	/**
	 * GLSurfaceView requires setEGLContextClientVersion to be called before setRenderer, so this
	 * renderer must be built before it is attached. The context goes into a static field, so every
	 * instance shares the one from the latest constructor call.
	 */
	public HiGLRender(GLSurfaceView glSurfaceView,Context cont) {
		glSurfaceView.setEGLContextClientVersion(2);		
		mContext = cont;
	}
	
	/**
	 * Stays null until setViewType or setViewType_EXT is called with 1. Those same calls are the
	 * only place VIEW_TYPE becomes nonzero, so every use of fisheye behind a VIEW_TYPE check finds
	 * it set.
	 */
	HiFisheye fisheye;
	
	/**
	 * View modes accepted by setShowScreenMode and dispatched by draw_fisheye; any other value
	 * draws nothing on the fisheye path.
	 */
	private static final int MODE_CIRCLE = 0;
	private static final int MODE_CYLINDER = 1;
	private static final int MODE_SIDE = 2;
	private static final int MODE_CARTOON = 3;
	private static final int MODE_NEWSIDE = 4;
	private static Context mContext;
	
	/**
	 * Holds 1 and is not reassigned in this class, so every RELEASE_VER == 1 branch runs. Those
	 * branches apply fixed presets for multi-view layouts and clamp zoom and angles on every
	 * frame.
	 */
	private int RELEASE_VER = 1;

	/**
	 * Viewport that onDrawFrame sets before drawing. setMatrix writes all four values and
	 * onSurfaceChanged overwrites width and height. The fisheye draw methods then call glViewport
	 * with their own rectangles.
	 */
	private int _x;
	private int _y;
	private int width;
	private int height;


	/**
	 * 0 selects the flat quad; the fisheye path runs for any other value, and only 1 can be
	 * stored.
	 */
	private int VIEW_TYPE = 0;
	private int VIEW_MODE = MODE_CIRCLE;
	private int flens_type = 0;
	private int SaveVIEW_MODE = -1;
	/**
	 * Chooses the layout within a mode: 0, 1, 2 or 4 views, depending on the mode.
	 * setShowScreenMode writes both fields with the same value, and setPosition tests
	 * screen_num_init.
	 */
	private int screen_num = 1;
	private int screen_num_init = 0;
	/**
	 * writeSample clears this on each new frame and onDrawFrame sets it after drawing. A frame
	 * drawn without a new sample since the last one therefore sleeps first.
	 */
	boolean bNeedSleep = false;
	boolean bNeedRot = false;
	/**
	 * Sweep direction for side_wall's cruise. -1 raises angleY, because angleY -= speed * -1 *
	 * 0.1, and 1 lowers it. bTheEndLeft and bTheEndRight record which edge the sweep last turned
	 * at.
	 */
	private int RDirection = -1;
	/**
	 * Set when an animation toward TargetAngleX or TargetLager is pending; the per-mode draw
	 * methods clear it once the target values are reached.
	 */
	boolean bToMoveThePoint = false;
	boolean bZoomTheArea = false;
	boolean bTheEndLeft = true;
	boolean bTheEndRight = false;
	/**
	 * Portrait defaults that apply until setScreenSize supplies real values; every viewport
	 * rectangle is derived from these two.
	 */
	private int screen_width = 720;
	private int screen_height = 1280;
	private float angleX = 0.0F;
	private float angleY = 0.0F;
	private float ChangeangleY = 0.0F;
	private int saveWall_double = 0; 
	private float angleZ = 0.0F;
	private float offsetY = 0.0F;
	/**
	 * Zoom term used in the matrix. Most modes scale by lager + 1, while bowlTocylinder scales by
	 * lager itself, so there a negative value inverts every axis.
	 */
	private float lager = 0.0F;
	/**
	 * percent is side_wall's eased copy of offsetY and is fed to the shader's percent uniform;
	 * percent_cartoon is bowlTocylinder's 0..1 blend between its two shapes.
	 */
	private float percent = 0.0F;
	private float percent_cartoon = 0.0F;
	/**
	 * Ranges from 1 to 10 once setCruise has set it. In most modes the cruise turns the view by
	 * cruise_speed * 0.1 degrees per frame, for example 0.3 at the default 3.
	 */
	private int cruise_speed = 3;   
	private float TargetAngleX = 0.0F;
	private float TargetOffsetY = 0.0F;
	private float TargetLager = 0.0F;
	/**
	 * Per-frame step sizes for angleX and lager while bToMoveThePoint animates toward the targets;
	 * setPosition picks them.
	 */
	private float MoveOffsetXStep = 0.0F;
	private float MoveOffsetLStep = 0.0F;
	
	
	float[] angleZ_Four = new float[4];
	
	/**
	 * Screen height divided by width, from setScreenSize. 1.0 means a square screen and values
	 * below 1 mean landscape. It stays 0 until setScreenSize runs, which sends every scale check
	 * down its below-1 branch.
	 */
	private float scale = 0.0F;
	
	/**
	 * savetime is the time side_wall first saw angleY at an edge, with 0 meaning no wait is
	 * running. wall_RLStopTime is how long the sweep pauses at that edge.
	 */
	Long savetime = 0L;
	int wall_RLStopTime = 1000; //1000ms
	
	float [] angleY_Four = new float[4];
	float [] angleX_Four = new float[4];
	
	/**
	 * setShowScreenMode sets this to 0 for MODE_CIRCLE and to 1 for MODE_NEWSIDE, and other modes
	 * keep it. Its value reverses rotation directions and chooses sign uniforms in cylinder,
	 * bowlTocylinder and side_NewWall.
	 */
	int type_newwall = 0;
	
	/**
	 * These start at 1 but createShaders replaces each with a uniform location. glUniform1f calls
	 * made before the shaders are built therefore target location 1.
	 */
	int CylinderTwo = 1;
	int CircleFour = 1;
	
	int BowlToCylinder = 0;
	int BowlToCylinder_NO = 0;


	public int reLoadGPU(String paramString, int w, int h) {
		HiLog.e("gggggggggggggggggggggggggggggggggg::" + w +"nnnnn"+h);
		
		return 0;
	}
	
	/**
	 * Stores the viewport that the next onDrawFrame applies.
	 */
	public void setMatrix(int x, int y , int w , int h){
		 _x = x;
		 _y = y;
		 width = w;
		 height = h;
	}
	
	
	
	/**
	 * Turning the cruise off in single-view side mode with flens_type 2 resets saveWall_double to
	 * 0, which stops side_wall's glide toward ChangeangleY.
	 */
	public void setCruise(boolean bRound){
		
		if(bRound){
			bNeedRot = true;
		}else{
			bNeedRot = false;
			if(VIEW_MODE == MODE_SIDE && screen_num == 1 && flens_type== 2){
				saveWall_double = 0;
			}
		}	
	}
	
	public void setCruise(boolean bRound , int rotSpeed){
		// A rotSpeed of 0 or less ignores the whole call, including bRound.
		if(rotSpeed>0){		
			if(bRound){
				bNeedRot = true;
			}else{
				bNeedRot = false;
				if(VIEW_MODE == MODE_SIDE && screen_num == 1 && flens_type== 2){
					saveWall_double = 0;
				}
			}

			// Maps any positive speed into 1..10: 3 stays 3, 13 becomes 3, 10 and 20 become 10.
			cruise_speed = (rotSpeed)%10;
			if(cruise_speed == 0){
				cruise_speed =10;
			}

		}
	}
	
	/**
	 * Nudges lager by one step, with the step size depending on the current lager; the draw
	 * methods clamp the result each frame.
	 */
	public void setZoom(boolean bZoom){

		float stepZoom = 1.0F;

		// Cartoon mode ignores zoom, and so does side mode when it is not the combined view
		// (screen_num 0) and the lens type is not 2.
		if(VIEW_MODE == MODE_CARTOON && RELEASE_VER ==1){
			return;
		}

		if(VIEW_MODE == MODE_SIDE && screen_num!= 0 && flens_type !=2){
			return;
		}
		// Step table. For example, lager 0.5 steps by 0.01, 2.0 by 0.05 and 10 by 2.0. Values in
		// (4, 6] keep the default 1.0, so lager 5 steps by 1.0.
		if(lager >= 0.0F  && lager<=1.2F){
			stepZoom = 0.01F;
		}else if(lager >1.2F && lager <4.0F){
			stepZoom = 0.05F;
		}
		else if(lager >6.0F && lager <26.0F){
			stepZoom = 2.0f;
		}
		// Checked after the table, so lager 0 gets 0.01 either way, and values below -1 keep the
		// step of 1.0.
		if(lager <=0.0F  && lager>=-1.0F){
			stepZoom = 0.01F;
		}

		// Zooming in stops once lager is 26 or more. Zooming out has no floor here; circle,
		// side_wall and side_NewWall clamp lager per frame.
		if(bZoom){
			if(lager>=26.0F){
				return;
			}
			
			lager += stepZoom;
		}else{
			lager -= stepZoom;
		}
		// Setting 1 lets side_wall run its lager animation in single view as well as in the
		// combined view.
		saveWall_double = 1;



		HiLog.e("angleX:"+angleX+"lager:"+lager);

		
	}
	
	public void setSlide(int gesture){
		
		
			float X_MoveStep = 0.375F;
			HiLog.e("angleX:"+angleX+"lager:"+lager
					+"gesture:"+gesture);						
			// Cartoon mode blocks only the pan gestures 0 and 1; its rotate gestures still act.
			if(VIEW_MODE == MODE_CARTOON && RELEASE_VER ==1&&(gesture==0 || gesture==1)){
				return;
			}

			// Gestures 0 and 1 pan: cylinder mode shifts offsetY by 0.01, and every other mode
			// tilts angleX by 0.375 degrees.
			if(gesture == 0){
				if(VIEW_MODE == MODE_CYLINDER ){

					offsetY += 0.01f;						
				}else{

					angleX += X_MoveStep;
				}

			}else if(gesture == 1){
				if(VIEW_MODE == MODE_CYLINDER ){

					offsetY -= 0.01F;		
				}else{

					angleX -= X_MoveStep;
				}

			}else if(gesture == 2 ){
				// Gestures 2 and 3 rotate by hand, so they stop any cruise rotation first.
				bNeedRot = false;
				if(VIEW_MODE == MODE_SIDE ){

					angleY += 0.5F;


				}else if(VIEW_MODE == MODE_NEWSIDE){

				}
				else if(VIEW_MODE == MODE_CARTOON && screen_num==1){
					// Single-view cartoon turns angleZ the opposite way from the default branch
					// below, and type_newwall 1 reverses each branch again.
					if( type_newwall != 1){
						this.angleZ += 1.0F;
					}else{
						this.angleZ -= 1.0F;
					}
				}
				else{
					if( type_newwall != 1){
						this.angleZ -= 1.0F;
					}else{
						this.angleZ += 1.0F;
						
					}	
				}

				// New-side mode turns angleY the opposite way from side mode: -0.5 for gesture 2
				// and +0.5 for gesture 3.
				if(VIEW_MODE == MODE_NEWSIDE){
					angleY -= 0.5F;
				}
			}
			else if(gesture == 3){
				
				bNeedRot = false;
				if(VIEW_MODE == MODE_SIDE){

					angleY -= 0.5F;
				}
				else if(VIEW_MODE == MODE_NEWSIDE){

				}
				else if(VIEW_MODE == MODE_CARTOON && screen_num==1){
					if( type_newwall != 1){
						this.angleZ -= 1.0F;
					}else{
						this.angleZ += 1.0F;
					}
					
				}
				else{
					if( type_newwall != 1){
						this.angleZ += 1.0F;
					}else{
						this.angleZ -= 1.0F;
					}
				}



				if(VIEW_MODE == MODE_NEWSIDE){
					angleY += 0.5F;
				}
			}
			else if(gesture == 4){
				// Gestures 4 to 7 move angleX and angleZ together by 0.1 degrees as diagonals, and
				// only in circle mode.
				if(VIEW_MODE == MODE_CIRCLE){
					this.angleX += 0.1F;
					this.angleZ -= 0.1F;
				}
			}
			else if(gesture == 5){
				if(VIEW_MODE == MODE_CIRCLE){
					this.angleX -= 0.1F;
					this.angleZ -= 0.1F;
				}
			}
			else if(gesture == 6){
				if(VIEW_MODE == MODE_CIRCLE){
					this.angleX += 0.1F;
					this.angleZ += 0.1F;
				}			
			}
			else if(gesture == 7){
				if(VIEW_MODE == MODE_CIRCLE){
					this.angleX -= 0.1F;
					this.angleZ += 0.1F;
				}			
		}
			
		
	}
	
	
	/**
	 * Rotates one view of a multi-view layout. No must be 0..3, because the log line runs for
	 * every gesture and indexes angleZ_Four[No], which throws ArrayIndexOutOfBoundsException for
	 * other values.
	 */
	public void setSlide(int gesture, int No){	
		

			if(gesture == 2){
				bNeedRot = false;
					this.angleZ_Four[No] -= 1.0F;	
							
			}
			
			else if(gesture == 3){
				bNeedRot = false;
					this.angleZ_Four[No] += 1.0F;
				
			}
			
			HiLog.e(" angleZ_Four"+No+":"+angleZ_Four[No]);
			
	}
	
	/**
	 * Sets animation targets for zooming onto, or back out of, an area numbered No. The draw
	 * methods then step toward these targets while bToMoveThePoint is set.
	 */
	public void setPosition(boolean zoom , int No){	

			HiLog.e("VIEW_MODE:"+VIEW_MODE+"screen_num_init:"+screen_num_init
					+"flag"+zoom
					+" No:"+No+"flens_type"+flens_type);

			
		if(VIEW_MODE == MODE_CYLINDER  ||VIEW_MODE == MODE_CARTOON){
			return;
		}
		else if(VIEW_MODE == MODE_NEWSIDE  && screen_num_init == 1){
			if(zoom){
				TargetLager = 20.3F;
				bZoomTheArea = true;
				MoveOffsetXStep = 2.0F;
				MoveOffsetLStep = 0.2F;
				HiLog.e("MODE_NEWSIDEMODE_NEWSIDE");
				
				
				// X
				if(No==3 ||No ==4){
					TargetAngleX = 48.5F;
				}
				else if(No==5 ||No ==2){
					TargetAngleX = 24.2F;
				}
				else if(No==6 ||No ==1){
					TargetAngleX = -24.2F;
				}
				else if(No==7 ||No ==0){
					TargetAngleX = -48.5F;
				}
				
				// Y
				if(No==1 ||No ==2){
					angleY = -40.0F;
				}
				else if(No==0 ||No == 3){
					angleY = -20.0F;
				}
				else if(No==4 ||No == 7){
					angleY = 20.0F;
				}
				else if(No==5 ||No ==6){
					angleY = 40.0F;
				}
				
			}
			else{
				// Zooming out returns to the centre with a larger lager step of 1.3, so the way
				// back is faster than the 0.2 step used for zooming in.
				bZoomTheArea = false;
				TargetAngleX = 0.0F;
				angleY = 0.0F;
				TargetLager  = 0.0F;
				MoveOffsetLStep = 1.3F;
				MoveOffsetXStep = 2.0F;
			}
			
			bToMoveThePoint = true;
			
		
	}	else if(VIEW_MODE == MODE_CIRCLE && screen_num_init == 1){
		if(zoom){
			bZoomTheArea = true;
			
			// Areas 0..7 are 45-degree sectors; turning angleZ back by No * 45 + 22.5 brings the
			// sector's middle into place. For example, No 2 subtracts 112.5.
			if(No < 8){
				TargetAngleX = -51.3F;
				MoveOffsetXStep = 2.0F;
				angleY = 0.08F;
				if(scale == 1.0F){
					TargetLager = 8.0F;
				}else{
					TargetLager = 3.0F;
				}
				
				MoveOffsetLStep = 0.2F;
				angleZ = (float) (angleZ -No*45.0f-22.5);
				
			}
			else{
				angleY = 0.08F;
				TargetAngleX = 0.0F;
				if(scale == 1.0F){
					TargetLager = 8.0F; 
				}else{
					TargetLager = 3.0F; 
				}

				MoveOffsetLStep = 0.2F;
			}			
		}
		else{
						
			bZoomTheArea = false;
			TargetAngleX = 0.0F;
			angleY = 0.0F;
			TargetLager  = 0.0F;
			MoveOffsetLStep = 1.3F;
			MoveOffsetXStep = 2.0F;
			
			// Adds back the same No * 45 + 22.5, so a zoom and an unzoom with the same No restore
			// angleZ, unless cruise or the ±360 wrap changed it in between.
			if(No < 8){
				
				MoveOffsetLStep = 0.2F;
				angleZ = (float) (angleZ +No*45.0f+22.5); 
			}
		}
		
		bToMoveThePoint = true;
		HiLog.e("angleX:"+angleX+"lager:"+lager+"flag"+zoom
				+" No:"+No+" angleZ:"+angleZ);
	}
	else if(VIEW_MODE == MODE_CIRCLE && screen_num_init == 4){
		
	}
	else if(VIEW_MODE == MODE_SIDE){
		// Single-view side mode with lens type 2 accepts areas 1..5, and only while the cruise is
		// off.
		if(flens_type== 2 && screen_num == 1){
			if(No > 0 && No <=5 ){
				if ( bNeedRot == false ) {


					offsetY = 1.0F;


					bNeedRot = false;	
					if(zoom){
						bZoomTheArea = true;
						angleX = -0.0F;
						angleY = 0.0F;
						
						// Spreads the five areas over -35..35 degrees: No 2 gives -14, No 3 gives
						// 0 and No 4 gives 14. The formula yields -28 for No 1 and 28 for No 5, so
						// those two ends are set to ±35 explicitly.
						ChangeangleY = -35.0F+(35.0F/5.0F)*2*No-35.0F/5.0F;
						
						if(No == 1)
							ChangeangleY = -35.0F;
						else if(No == 5)
							ChangeangleY = 35.0F;			
						
						TargetLager = 3.0F;
						// Modes 1 and 2 tell side_wall to glide angleY toward ChangeangleY: 1
						// glides once lager has reached its target, and 2 glides and then resets
						// angleY to 0.
						saveWall_double = 1;

					}
					else{
						bZoomTheArea = false;
						angleX = 0.0F;
						ChangeangleY = 0.0F;
						TargetLager  = 0.0F;
						saveWall_double = 2;

					}
					bToMoveThePoint = true;
				}
			}
		}
		else{
			// Other lens types simply retarget lager: 3.0 for the combined view, 0.01 for the
			// single view.
			if(screen_num == 0){
				angleX = 0.0F;
				angleY = 0.0F;
				offsetY = 0.0F;
				TargetLager = 3.0F; 
			}
			else{
				TargetLager = 0.01F; 
				offsetY = 1.0F;
				angleX = 0.0F;
				angleY = 0.0F;
			}

			bToMoveThePoint = true;

		}
	}
}
	
	/**
	 * Nonpositive sizes keep the previous screen size.
	 */
	public void setScreenSize(int width, int height){
		if(width>0)
			screen_width = width;
		
		if(height>0)
			screen_height = height;
		
		HiLog.e("setScreenSize:"+width+height);
		
		// Computed from the arguments as passed, for example 1080x1920 gives about 1.78. A width
		// of 0 gives an infinite or NaN scale instead of an exception.
		scale = (float)height*1.0F/((float)width*1.0F);
	}
		
	/**
	 * Switches mode and layout and resets that mode's view state. Circle, cylinder and new-side
	 * set their values directly. Side and cartoon set targets and raise bToMoveThePoint, so the
	 * change animates in.
	 */
	public void setShowScreenMode(int VIEW_MODE , int screen_num){
		HiLog.e(" VIEW_MODE: "+VIEW_MODE+" screen_num:" +screen_num);
		this.VIEW_MODE = VIEW_MODE;
		this.screen_num = screen_num;
		this.screen_num_init = screen_num;
		if(VIEW_MODE == MODE_CIRCLE){			
			type_newwall= 0;	
			angleZ= 0;
			if(screen_num == 1){
				bZoomTheArea = false;
				angleX = 0.0F;
				TargetAngleX = 0.0F;
				angleY = 0.0F;
				lager = 0.0F;
				TargetLager = 0.0F;
				offsetY = 0.0F;
				TargetOffsetY = 0.0F;
			}
			else if(screen_num == 4){
				
				offsetY = 0.31f;
				angleX = -55.0f;
				angleY = 0.0f;
				lager = 36.5f;
			}
			else if(screen_num == 0){
				
				angleX = -61.0f;		
				angleY = 0.0f;
				offsetY = 0.45f;
				lager = 0.0f;
				
			
			}	
			// Only the first two view angles are reset here, so circle's four-view layout keeps
			// whatever angleZ_Four[2] and [3] held before.
			angleZ_Four[0] = 0.0F;
			angleZ_Four[1] = 90.0F;
			
		}else if(VIEW_MODE == MODE_CYLINDER){
			bZoomTheArea = false;
					
			if(screen_num == 2){
				lager = -0.36F;
				offsetY = -0.31f;
		
			}
			else if(screen_num == 0){
				
				angleX = -33.85F;
				offsetY = -0.25F;
				lager = 0.305f;	
				
			}		
			else if(screen_num == 1){
				lager = 0.59F;
				offsetY = -0.09F;		
			}
			
			angleZ_Four[0] = 90.0F;
			angleZ_Four[1] = 90.0F;	
			
		}
		else if(VIEW_MODE == MODE_SIDE){				
			
			if(screen_num == 0){
				
				angleX = 0.0F;
				angleY = 0.0F;
				offsetY = 0.0F;
				// The combined side view targets lager 3.45, or 1.9 on landscape screens for lens
				// types below 2.
				TargetLager = 3.45F;
				if(flens_type < 2){
					if(scale < 1.0F)
						TargetLager = 1.9F;
				}
			}
			else{
			
			TargetLager = 0.01F; 
			TargetLager = 0.26F; 
			offsetY = 1.0F;
			angleX = 0.0F;
			angleY = 0.0F;
			
			// On landscape with lens type 2 the single view starts unzoomed; otherwise it starts
			// at 0.26, the floor side_wall clamps to.
			if(scale < 1.0F && flens_type== 2 ){	
				TargetLager = 0.0F; 
			}
			
			saveWall_double = 1;
			}
			bToMoveThePoint = true;
			
		}
		else if(VIEW_MODE == MODE_CARTOON){			
			
			if(screen_num == 1){ 
				
				// Single and double cartoon views use mirrored target angles, and type_newwall 1
				// moves each target by 180 degrees (-115 -> 65, 60 -> 240).
				TargetAngleX = -115;
				TargetLager = 0.75F;
				TargetOffsetY = 0.0F;
				
				if( type_newwall == 1){
					TargetAngleX = 65.0f;
					
				}
			
			}else{ 	
				
				TargetAngleX = 60;
				TargetLager = -1.0f;		
				TargetOffsetY = 0.25F;
				
				if( type_newwall == 1){
					TargetAngleX = 240.0f;
					
				}
			}
			
			bToMoveThePoint = true;
			bZoomTheArea = false;
		}else if(VIEW_MODE == MODE_NEWSIDE){			
			type_newwall= 1;	
			angleZ= 180;
			if(screen_num == 1){
				bZoomTheArea = false;
				angleX = 0.0F;
				TargetAngleX = 0.0F;
				angleY = 0.0F;
				lager = 0.0F;
				TargetLager = 0.0F;
				offsetY = 0.0F;
				TargetOffsetY = 0.0F;
			}
			else if(screen_num == 4){
				offsetY = 0.31f;
				angleX = -55.0f;
				angleY = 0.0f;
				lager = 36.5f;
			}else if(screen_num == 0){
			
				angleX = -61.0f;		
				angleY = 0.0f;
				offsetY = 0.45f;
				lager = 0.0f;
				
			
			}	
			
			angleZ_Four[0] = 0.0F;
			angleZ_Four[1] = 90.0F;
			angleZ_Four[2] = 180.0F;
			angleZ_Four[3] = 270.0F;		
		}
	}
	
	
	public float getFishLager() {
		return lager;
	}
	
	
	/**
	 * Draws the circular fisheye view: one view for screenNum 0 or 1, or four quadrants for 4.
	 * Single view first steps the zoom animation, then clamps, then builds the matrix.
	 */
	private void circle(int screenNum) {
		int i = 0;
		if(screenNum ==0 || screenNum ==1){
			// rotate
			if (bNeedRot) {

				// Cruise turns the image about Z; draw_fisheye resets angleZ to 0 once it reaches
				// ±360.
				angleZ =angleZ-cruise_speed*0.1F;
			}
			
	
			if(screenNum == 1 && bToMoveThePoint){
				
				HiLog.e("1111111111111"
						+ "angleX:" + angleX + "lager:" + lager 
						+ " angleZ:" + angleZ
						+ "TargetAngleX" + TargetAngleX 
						+ "MoveOffsetXStep"+MoveOffsetXStep 
						);
										
			
					// Steps angleX toward the target and snaps on overshoot. For example, 0 ->
					// -51.3 with step 2 reaches -50 after 25 frames; the 26th gives -52, which
					// snaps to -51.3.
					if(TargetAngleX != angleX){
						
						if(angleX-TargetAngleX> 0){
							angleX -= MoveOffsetXStep;
							
							if(angleX-TargetAngleX<= 0.0F){
								angleX = TargetAngleX;
							}
							
						}else{
							angleX += MoveOffsetXStep;
							if(angleX-TargetAngleX>= 0.0F){
								angleX = TargetAngleX;
							}
							
						}
	
					}
		
						if(TargetLager != lager){
							
							if(lager-TargetLager > 0.0F){
								// Within (6, 26) lager moves by 4 per frame instead of
								// MoveOffsetLStep, so deep zooms unwind quickly; the overshoot
								// check snaps it to TargetLager.
								if(lager >6.0F  && lager <26.0F){
									lager -= 4.0f;
								}
								else{
									lager -= MoveOffsetLStep;		
								}
								
								
								if(lager-TargetLager<= 0.0F){
									lager = TargetLager;
								}
								
							}else{
								if(lager >6.0F  && lager <26.0F){
									lager += 4.0f;
								}
								else{
									lager += MoveOffsetLStep;
								}
									
								
								if(lager-TargetLager>= 0.0F){
									lager = TargetLager;
								}		
								
							}		
						}				
		
						if(TargetAngleX == angleX  && TargetLager == lager ){
							bToMoveThePoint =false;
						}
				
			}	
			// The combined view (0) is re-pinned to a fixed tilt every frame. Zoom is clamped to
			// 0..26.7 on square screens and to 0..16.7 on others.
			if(RELEASE_VER == 1){
				if(screenNum == 0 ){	
					angleX = -61.0f;
					offsetY = 0.45f;
					lager = 0.0f;
					angleY = 0.0f;				
				}
				if(lager <= 0.0f){
					lager = 0.0f;	
				}
				
				if(scale == 1.0F ){
					if(lager >= 26.7f){
						lager = 26.7f;	
					}
				}
				else{

					if(lager >= 16.7f){

						lager = 16.7f;	

					}
				}
				
				// At zero zoom the single view is recentred; once zoomed, tilt is limited to ±60
				// on square or portrait screens, and angleX to -76..56 on landscape.
				if(screenNum == 1 && lager == 0.0f){

					angleY =0.0f;	
					angleX =0.0f;
					
				}
				if(screenNum == 1 && lager > 0.0f){

					if(scale >= 1.0f){
						if(angleX > 60.0f){

							angleX = 60.0f;			
						}else if(angleX < -60.0f){

							angleX = -60.0f;			
						}
						if(angleY > 60.0f){

							angleY = 60.0f;			
						}else if(angleY < -60.0f){

							angleY = -60.0f;			
						}	
					}else{

						if(angleX > 56.0f){

							angleX = 56.0f;			
						}else if(angleX < -76.0f){

							angleX = -76.0f;			
						}
					}							
					
				}					

			}

			// pushMatrix and popMatrix bracket each view's transforms. The viewport is a square
			// twice the screen width, centred at (w/2, w/2): for w = 720 it spans -360..1080 on
			// both axes.
			fisheye.pushMatrix();
			GLES20.glViewport(-screen_width/2, -screen_width/2, screen_width*2 ,screen_width*2 );
			 fisheye.setCamera(0, 0, 2.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
			
			
			if(scale == 1.0F){
				fisheye.scale(lager+1.0f, lager+1.0f, lager+1.0f);
			}
			else if(scale < 1.0F){
				
				if(screenNum == 1){
					// On landscape the single view is shifted down and shrunk by 1 - scale. For
					// example, scale 0.5625 gives offsetY -0.4375 and a scale of lager + 0.5625.
					offsetY = -(1.0f-scale);
					 fisheye.translate(0,offsetY , 0);
					 fisheye.scale(lager+1.0f+offsetY, lager+1.0f+offsetY, lager+1.0f+offsetY);
					 
				}
				else{
					 offsetY = -(1.0f-scale) /2.0f;
					 fisheye.translate(0,offsetY , 0);
					 fisheye.scale(scale,scale, scale);		
				}
				
			}else{
				// Portrait moves the square so its centre sits mid-screen: y = h/2 - w, for
				// example 640 - 720 = -80 with height 1440, giving a centre at 640.
				GLES20.glViewport(-screen_width/2, screen_height/2 - screen_width, screen_width*2 ,screen_width*2 );
				fisheye.scale(lager+1.0f,lager+1.0f,lager+1.0f);				
			}
			
			
			// Rotations are applied X, then Y, then Z, and the composed matrix goes to uMVPMatrix.
			// ShowMode 0 selects the shader's default branch, which mirrors x and multiplies y by
			// CircleFour.
			fisheye.rotate(angleX, 1.0f,0.0f,0.0f);
			fisheye.rotate(angleY, 0.0f,1.0f,0.0f);
			fisheye.rotate(angleZ, 0.0f,0.0f,1.0f);
			
			
			GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getFinalMatrix(), 0);				
			GLES20.glUniform1f(showModeSlot, 0.0F);		
			

			GLES20.glUniform1f(CircleFour, 1.0F);
			
			fisheye.ShowCircle(positionSlot, texRangeSlot);
			fisheye.popMatrix();		
		}
		else if(screenNum == 4){
		
			// The four views use GL's bottom-left origin: i = 0 is top right, 1 bottom right, 2
			// top left and 3 bottom left. Each view has its own cruise angle in angleZ_Four,
			// wrapped at ±360.
			for(i=0;i<screenNum;i++){
				// rotate
				if (bNeedRot) {
							
					angleZ_Four[i]  =angleZ_Four[i]-cruise_speed*0.1F;	 
				}
				
				if(RELEASE_VER == 1){
					offsetY = 0.31f;
					angleX = -55.0f;
					angleY = 0.0f;
					lager = 36.5f;
				}
	
				if(angleZ_Four[i]>=360.0F|| angleZ_Four[i]<=-360.0F){
		
					angleZ_Four[i]=0.0F;
				}	
				
			fisheye.pushMatrix();
			if(i==0){
			
				GLES20.glViewport(screen_width/2, screen_height/2, screen_width/2 ,screen_height/2 );
			}
			else if(i==1){

				GLES20.glViewport(screen_width/2, 0, screen_width/2 ,screen_height/2 );
			}
			else if(i==2){

				GLES20.glViewport(0, screen_height/2, screen_width/2 ,screen_height/2 );
			}
			else if(i==3){

				GLES20.glViewport(0, 0, screen_width/2 ,screen_height/2 );
			}

	
			 fisheye.setCamera(0, 0, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
			 fisheye.scale(lager+1.0f, lager+1.0f, lager+1.0f);			 
			 fisheye.translate(0,0 , offsetY);
			 fisheye.rotate(angleX, 1.0f,0.0f,0.0f);
			 fisheye.rotate(angleY, 0.0f,1.0f,0.0f);
			 fisheye.rotate(angleZ_Four[i], 0.0f,0.0f,1.0f);

			GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getFinalMatrix(), 0);				
			GLES20.glUniform1f(showModeSlot, 0.0F);		
			GLES20.glUniform1f(CircleFour, 1.0F);
					
			fisheye.ShowCircle(positionSlot, texRangeSlot);
			fisheye.popMatrix();
		}
	}

	}

	/**
	 * Draws the cylinder projections. Screen 0 is a tilted overview, screen 1 is one unrolled
	 * panorama, and screen 2 is two stacked half-panoramas facing opposite ways.
	 */
	private void cylinder(int screenNum) {
		
		// Depth testing is switched on here and in bowlTocylinder, and is never switched off in
		// this class, so it stays on after a mode change.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// rotate
		if (bNeedRot) {
					
			angleZ =angleZ-cruise_speed*0.1F;	   
		}
		
		if(screenNum == 0){
			if(RELEASE_VER == 1){
				angleX = -33.85F;
				offsetY = -0.25F;
				lager = 0.305f;
			}
		
			 fisheye.pushMatrix();
			 GLES20.glViewport(-screen_width/2, -screen_width/2, screen_width*2 ,screen_width*2 );
			 fisheye.translate(0,offsetY , 0);
			 fisheye.setCamera(0, 0, 2.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

			 fisheye.scale(lager+0.1f, lager+0.1f, lager+0.1f);
			 fisheye.rotate(angleX, 1.0f,0.0f,0.0f);
			 fisheye.rotate(angleZ, 0.0f,1.0f,0.0f);
			 
			 
			GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getMatrix(), 0);		

			GLES20.glUniform1f(showModeSlot, 0.0F);	
			fisheye.ShowCylinder(positionSlot, texRangeSlot);
			fisheye.popMatrix();
	}
		else if(screenNum == 1){
		 
			 // ShowMode 1 makes the shader unroll the cylinder around the Y axis, with radius
			 // lager + 1: 1.59 with the preset 0.59.
			 if(RELEASE_VER == 1){
				lager = 0.59F;
				offsetY = -0.09F;
			 }	
			 fisheye.pushMatrix();
			 fisheye.scale(lager+1.0f, lager+1.0f,lager+1.0f );
			 fisheye.rotate(angleZ, 0.0f,1.0f,0.0f);
			 fisheye.translate(0,offsetY , 0);
			 
			
			GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getMatrix(), 0);
			
			GLES20.glUniform1f(radiusSlot, ( lager + 1.0F ));
			
			GLES20.glUniform1f(showModeSlot, 1.0F);	
		fisheye.ShowCylinder(positionSlot, texRangeSlot);
		fisheye.popMatrix();
		}
		else if(screenNum == 2){
			// Two half-height strips, top then bottom. The second is turned an extra 180 degrees
			// so together they cover the full circle.
			for(int i=0;i<screenNum;i++){
				// rotate
				if (bNeedRot) {
							
					angleZ_Four[i]  =angleZ_Four[i]-cruise_speed*0.1F;	 
				}
			
				if(RELEASE_VER == 1){
					lager = -0.36F;
					offsetY = -0.18F;
				}
	
				if(angleZ_Four[i]>=360.0F|| angleZ_Four[i]<=-360.0F){
		
					angleZ_Four[i]=0.0F;
				}	
			
		
		fisheye.pushMatrix();
		
		if(i==0){
			GLES20.glViewport(0, screen_height/2, screen_width ,screen_height/2 );
		}
		else{
			GLES20.glViewport(0, 0, screen_width ,screen_height/2 );
		}
	
		 fisheye.scale(-0.36F, 1.5F, -0.36F);
		 fisheye.rotate(angleZ_Four[i] -i*180.0F, 0.0f,1.0f,0.0f);
		 fisheye.translate(0,offsetY , 0);
		 
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getMatrix(), 0);
		
		GLES20.glUniform1f(radiusSlot, ( lager + 1.0F ));
		
		GLES20.glUniform1f(showModeSlot, 1.0F);	
		
		 // CylinderTwo multiplies the unrolled y in the shader, so -1 flips both strips upside
		 // down for the new-wall orientation.
		 if( type_newwall == 1){
	    		GLES20.glUniform1f(CylinderTwo, -1.0f);
		 }else{
			 	GLES20.glUniform1f(CylinderTwo, 1.0f);
		 }

		fisheye.ShowCylinder(positionSlot, texRangeSlot);
		fisheye.popMatrix();
		}
		
	}
	
	HiLog.e(" screen_no:" + screenNum + " angleX:" + angleX
			+ " lager:" + lager + " offsetY:" + offsetY
			+ " angleZ:" + angleZ 			
			+"angleZ_Four"+angleZ_Four[0]+":::"+angleZ_Four[1]
					+"he:"+screen_height+"wi:"+screen_width
			);
		
} 	

	/**
	 * Draws the side-wall projection. It eases percent, animates lager, runs a timed left-right
	 * sweep or a glide to a chosen area, clamps, and then draws with ShowMode 2, forcing angleZ to
	 * 180.
	 */
	private void side_wall(int screenNum) {
		float tempX = angleX;
		float tempY = angleY;
		float tempZ = angleZ;
		
		// percent moves 0.03 per frame toward offsetY. For example, going from 0 to 1.0 takes 34
		// frames: 33 steps reach 0.99, and the 34th overshoots and clamps. The shader uses percent
		// to fade the wall warp in or out.
		if (percent != offsetY) {
			if (percent < offsetY) {
				percent += 0.03F;
				if (percent > offsetY)
					percent = offsetY;
			} else {
				percent -= 0.03F;
				if (percent < offsetY) {
					percent = offsetY;
				}
			}
		}
		// lager animates in the combined view, or in single view when saveWall_double is 1 or -2.
		// It rises by 0.09 and falls by 2 above 5, or by 0.09 otherwise; reaching 0 resets
		// saveWall_double to 0.
		if(screenNum ==0 || (screenNum ==1 && saveWall_double ==1 )|| (screenNum ==1 && saveWall_double ==-2)){
		if(bToMoveThePoint ){
			if( lager != TargetLager){
				if(lager  < TargetLager ){
					lager += 0.09F;	
					if(lager > TargetLager){
						lager = TargetLager;	
					}
				}else{
					if(lager >5.0f){
						lager -= 2.0f;	
					}else{
						lager -= 0.09F;	
					}
					
					if(lager < TargetLager){
						lager = TargetLager;	
					}
				}
				if(lager == TargetLager){
					bToMoveThePoint = false;
					if(lager == 0.0f){
						saveWall_double = 0;
					}
						
				}
				
			}
		}
		}
		
		if (bNeedRot) {	
			
				// With RDirection -1 angleY rises by speed * 0.1 each frame. The angle clamp
				// further down holds it at ±35 while the edge timer below runs.
				angleY -=cruise_speed*RDirection*0.1F;	   			
			
			float edge;
			
			if(flens_type == 2){
				edge = 35.0F;
				lager  = 3.0f;
			}else{
				edge = 35.0F;
			}
			// At an edge the first frame records savetime, and once more than wall_RLStopTime ms
			// have passed the direction flips. savetime returns to 0 so the other edge starts its
			// own wait.
			if (angleY >= edge ) {
				if(bTheEndRight == false){
					Date dt = new Date();
					if(savetime == 0 ){
						savetime = dt.getTime();
					}
					if(dt.getTime() - savetime >wall_RLStopTime ){
						savetime = 0L;
						RDirection = 1;
						bTheEndRight = true;
						bTheEndLeft = false;
					}
				}
			}
			
			if(flens_type == 2){
				edge = -35.0F;
				lager  = 3.0f;
			}else{
				edge = -35.0F;
			}
			
			if (angleY <= edge ) {
				
				if(bTheEndLeft == false){
					Date dt = new Date();
					if(savetime == 0 ){
						savetime = dt.getTime();
					}
					if(dt.getTime() - savetime >wall_RLStopTime ){
						savetime = 0L;
						RDirection = -1;
						bTheEndLeft = true;
						bTheEndRight = false;
					}
				}
			}
		}
		
		// On landscape screens with lens type 2, angleY glides toward ChangeangleY at speed * 0.3
		// per frame. For example, at speed 3 starting from 0 with target 14, the 16th step reaches
		// 14.4, floor gives 14, and saveWall_double becomes -2.
		if(flens_type == 2 && scale < 1.0F && flens_type ==2){
				if(saveWall_double ==1 && lager == TargetLager){
						tempY = angleY -cruise_speed*RDirection*0.3F;
						
						angleY = tempY;
				
						if(angleY >= ChangeangleY  && bTheEndRight ==false){
							bTheEndRight = true;
							bTheEndLeft = false;
							RDirection = 1;
							tempY =  (float) Math.floor(angleY);
							
							angleY = tempY;
							if(angleY ==  ChangeangleY){
								saveWall_double = -2;
								
							}
						}
						
						if(angleY <= ChangeangleY  && bTheEndLeft ==false){
							bTheEndLeft = true;
							bTheEndRight = false;
							RDirection = -1;
							tempY =  (float) Math.ceil(angleY);
							angleY = tempY;
							
							if(angleY ==  ChangeangleY){
								saveWall_double = -2;
								
							}
						}
				
				}else if(saveWall_double == 2){
					tempY = angleY -cruise_speed*RDirection*0.3F;
					
					angleY = tempY;
			
					if(angleY >= ChangeangleY  && bTheEndRight ==false){
						bTheEndRight = true;
						bTheEndLeft = false;
						RDirection = 1;
						tempY =  (float) Math.floor(angleY);
						
						angleY = tempY;
						if(angleY ==  ChangeangleY){
							tempY = 0.0F;
							angleY = tempY;
							saveWall_double = -2;
							
						}
					}
					
					if(angleY <= ChangeangleY  && bTheEndLeft ==false){
						bTheEndLeft = true;
						bTheEndRight = false;
						RDirection = -1;
						tempY =  (float) Math.ceil(angleY);
						angleY = tempY;
						
						if(angleY ==  ChangeangleY){
							tempY = 0.0F;
							angleY = tempY;
							saveWall_double = -2;
							
						}
					}
				}
		}

		 // Landscape combined view with lens type 2 uses a double-size viewport. Other lenses use
		 // width 2 * w * scale, which equals 2h, centred at w/2, giving a 2h by 2h area.
		 fisheye.pushMatrix();
		 if(scale == 1.0F){
			 GLES20.glViewport(0, 0, screen_width * 1 ,screen_height*1);
		 }
		 else if(scale < 1.0F ){
			 if(screenNum == 1){
				 GLES20.glViewport(0, 0, screen_width * 1 ,screen_height*1);
			 }
			 else if(screenNum == 0){
				 if(flens_type== 2 )	
					 GLES20.glViewport(-screen_width/2, -screen_height/2, screen_width * 2 ,screen_height*2);
				 else
					 GLES20.glViewport(screen_width/2 - screen_height, -screen_height/2, (int) (screen_width*2*scale) ,screen_height*2);
			 }
			
		 }else{
			 GLES20.glViewport(0, 0, screen_width * 1 ,screen_height*1);
		 }
		 fisheye.setCamera(0, 0, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

		fisheye.translate(0,0 , 0);
		 
		if(RELEASE_VER == 1){
			tempX = angleX;
			tempY = angleY;
			tempZ = angleZ;
			
			if(scale>=1.0f){
				if(lager >26.7f){
					lager = 26.7f;			
				}
			}else{
				if(lager >16.7f){
					lager = 16.7f;			
				}
				
			}
			// Landscape single view with lens type 2: at lager 0 or below the view recentres;
			// otherwise angles are limited to ±43, or to ±35 while cruising.
			if(scale < 1.0F && screenNum == 1 && flens_type== 2){
				if(lager <= 0 ){
					tempY = 0F;
					tempX = 0F;
					lager  = 0F;
					tempX = 0F;
					angleY = tempY;
					angleX =tempY;
					
				}
				else if(bNeedRot ==false){
					if(angleY >=  43.0F)
						tempY = 43.0F;
					
					if(angleY <= -43.0F)
						tempY = -43.0F;
					
					if(angleX >=  43.0F)
						tempX = 43.0F;
					
					if(angleX <= -43.0F)
						tempX = -43.0F;
					
					angleY = tempY;
					angleX =tempX;
				}else{
					if(angleY >=  35.0F)
						tempY = 35.0F;
					
					if(angleY <= -35.0F)
						tempY = -35.0F;
					
					if(angleX >=  35.0F)
						tempX = 35.0F;
					
					if(angleX <= -35.0F)
						tempX = -35.0F;
					
					angleY = tempY;
					angleX =tempX;
				}
				
				
			}else{
				// Elsewhere angleX is limited to ±35 on square screens and ±57 on others, and
				// angleY to ±35. lager has a floor of 1.9 in the combined view and 0.26 in single
				// view, and at that floor single view recentres.
				if(scale == 1.0F){
					if(angleX >=  35.0F)
						tempX = 35.0F;
					
					if(angleX <= -35.0F)
						tempX = -35.0F;	
					
					angleX =tempX;
				}else{
					if(angleX >=  57.0F)
						tempX = 57.0F;
					
					if(angleX <= -57.0F)
						tempX = -57.0F;	
					
					angleX =tempX;
				}
				if(angleY >=  35.0F)
					tempY = 35.0F;
				
				if(angleY <= -35.0F)
					tempY = -35.0F;
				
				angleY =tempY;
				
				if(screenNum==0){
						if(lager <= 1.9F ){
							lager = 1.9F;
						}
						
				}else{
						if(lager <= 0.26 ){
							tempY = 0F;
							lager  = 0.26F;
							angleY = tempY;
							angleX =tempY;
						}
				}

				
			}
			
		}
		tempZ  =180.0F;
		angleZ =tempZ;
					
		fisheye.scale(1.0f + lager, 1.0F + lager, 1.0F + lager);
		
		fisheye.rotate(tempX, 1.0F, 0.0F, 0.0F);
		
		fisheye.rotate(tempY, 0.0F, 1.0F, 0.0F);
		
		fisheye.rotate(tempZ, 0.0F, 0.0F, 1.0F);
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getFinalMatrix(), 0);
		

		
		GLES20.glUniform1f(radiusSlot, ( lager + 1.0F ));

		GLES20.glUniform1f(showModeSlot, 2.0F);
		
		// Lens type 2 stretches y by 0.75 on square screens and 1.2 on landscape; every other case
		// uses 0.2.
		if(flens_type== 2)	{

			if(scale == 1.0F){
				GLES20.glUniform1f(modey, 0.75F);	
			}else if(scale <1.0F){
				GLES20.glUniform1f(modey, 1.2F);	
			}else{
				GLES20.glUniform1f(modey, 0.2F);	
			}
			
		}
		else{
			GLES20.glUniform1f(modey, 0.2F);	
		}
		
		GLES20.glUniform1f(percentSlot, percent);



		fisheye.ShowCircle(positionSlot, texRangeSlot);
		fisheye.popMatrix();



		
		HiLog.e(bNeedRot +"   "+ flens_type + " screen_no:" + screenNum+":::::" + saveWall_double + " angleX:" + angleX
				+ " lager:" + lager
				+ "::::::"+ TargetLager + " offsetY:" + offsetY
				+ " angleZ:" + angleZ + " angleY:" + angleY	
				+ " percent:" + percent
				+"scale:"+scale
				);
	}

	/**
	 * Blends between a bowl and a cylinder shape through percent_cartoon. Screen 1 moves the blend
	 * toward 1 and screen 0 toward 0, while lager and angleX animate to the cartoon targets.
	 */
	private void bowlTocylinder(int screenNum) {
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		
		// 0.01 per frame, so a full switch takes about 100 frames; the clamps below keep
		// percent_cartoon within 0..1.
		if(screenNum ==1 && percent_cartoon <1.0F){
			percent_cartoon+=0.01F;
		}
		
		if(screenNum ==0 && percent_cartoon >0.0F){
			percent_cartoon-=0.01F;
		}
		
		if(percent_cartoon >1.0F){
			percent_cartoon = 1.0F;
		}
		
		if(percent_cartoon <0.0F){
			percent_cartoon = 0.0F;
		}
		
		if(bToMoveThePoint ){
			if( lager != TargetLager){
				// lager rises by 0.01 per frame and falls by 5 above 5, by 2 above 2, or by 0.01
				// otherwise; for example 0 -> 0.75 takes 75 frames.
				if(lager  < TargetLager ){
					lager += 0.01F;	
					if(lager > TargetLager){
						lager = TargetLager;	
				
			}
				}else{
					if(lager >5.0f){
						lager -= 5.0F;	
					}else  if(lager >2.0f){
						lager -= 2.0F;							
					}
					else{
						lager -= 0.01F;	
					}
					
					if(lager < TargetLager){
						lager = TargetLager;	
					}
				}
				
		}
	}
		
		// offsetY follows its target at once, without easing.
		offsetY = TargetOffsetY;
		

		if(bToMoveThePoint){
				// angleX moves 3 degrees per frame. For example, 0 -> -115 takes 39 frames: 38
				// steps reach -114, and the 39th gives -117, which snaps to -115.
				if(angleX != TargetAngleX ){
					if(angleX  < TargetAngleX ){
						angleX += 3.0f;	
						if( angleX >= TargetAngleX){
							angleX = TargetAngleX;	
						}
					}else{
						angleX -= 3.0f;	
						if( angleX <= TargetAngleX){
							angleX = TargetAngleX;	
						}
					}
		}
	}
		if(angleX == TargetAngleX  && lager == TargetLager ){
			bToMoveThePoint =false;
		}
		
		
		// Cruise turns the two screens in opposite directions, and type_newwall 1 swaps both.
		if (bNeedRot) {
				if ( type_newwall != 1) {
					if(screenNum == 1)
						angleZ -= cruise_speed*0.1F;
					else
						angleZ += cruise_speed*0.1F;
				}
				else{
					if(screenNum == 1)
						angleZ += cruise_speed*0.1F;
					else
						angleZ -= cruise_speed*0.1F;
				}
		}
		
		 // Square viewport of the screen width. Landscape replaces it with a centred h by h square
		 // at x = (w - h) / 2, and portrait with a w by w square at y = (h - w) / 2.
		 GLES20.glViewport(0, 0, screen_width, screen_width );
		 fisheye.pushMatrix();
		 if( type_newwall == 1){
			 // For the new-wall orientation, screen 0 pins angleX to 272 every frame. Screen 1
			 // sets BowlToCylinder to 1, and the shader then pushes vertices with z <= -0.97
			 // outside the texture range, where the fragment shader discards them.
			 if(screenNum == 0){
				 offsetY = -0.25F;
				 angleX = 272.0F;
				 GLES20.glUniform1f(BowlToCylinder, 0.0F);
			 }
			 else{
				 offsetY = -0.67F;
				 GLES20.glUniform1f(BowlToCylinder, 1.0F);
			 }
			
	
		 }else{
			 GLES20.glUniform1f(BowlToCylinder, 0.0F);
		 }
		 
		 
		 GLES20.glUniform1f(BowlToCylinder_NO, screenNum);
		
	
		
		// The portrait branch applies no offsetY translation.
		if(scale == 1.0F){
			 fisheye.translate(0,offsetY , 0);
			 fisheye.scale(lager, lager, lager);
			
		}else if(scale < 1.0F){

			 fisheye.translate(0,offsetY , 0);
			 fisheye.scale(lager, lager, lager);
			 GLES20.glViewport((screen_width -screen_height)/2 , 0, screen_height ,screen_height );
		
		}else{
			GLES20.glViewport(0, (screen_height - screen_width)/2, screen_width ,screen_width );
			fisheye.scale(lager, lager, lager);
		}
		
		
		 fisheye.rotate(angleX, 1.0f,0.0f,0.0f);
		 fisheye.rotate(angleZ, 0.0f,0.0f,1.0f);
		
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getMatrix(), 0);		
		GLES20.glUniform1f(radiusSlot, ( 1.0F ));	
		GLES20.glUniform1f(showModeSlot, 3.0F);	
		GLES20.glUniform1f(percentSlot, percent_cartoon);

		
		fisheye.ShowCircle(positionSlot, texRangeSlot);
		fisheye.popMatrix();
	
	 
		 
		HiLog.e(" screen_no:" + screen_num
				+ " angleX:" + angleX
				+ " lager:" + lager 
				+ " offsetY:" + offsetY
				+ " angleZ:" + angleZ  
				+ " angleY:" + angleY + " percent_cartoon:" + percent_cartoon
				);
}

	/**
	 * Circle-style view for the new-wall orientation, in single or combined view, or four
	 * quadrants with fixed angles. Its single-view animation and clamps match circle's, except
	 * that cruise turns angleZ only when type_newwall is not 1.
	 */
	private void side_NewWall(int screenNum) {
		if(screenNum ==0 || screenNum ==1){
			if (bNeedRot) {

				if( type_newwall != 1){
					angleZ =angleZ-cruise_speed*0.1F;
				}	
		}
		if(screenNum == 1 ){
			
			HiLog.e("1111111111111"
					+ "angleX:" + angleX + "lager:" + lager +"TargetLager"+ TargetLager
					+ " angleZ:" + angleZ
					+ "TargetAngleX" + TargetAngleX 
					+ "MoveOffsetXStep"+MoveOffsetXStep 
					+"bToMoveThePoint" + bToMoveThePoint
					);

			if(bToMoveThePoint){
				if(TargetAngleX != angleX){
									
									if(angleX-TargetAngleX> 0){
										angleX -= MoveOffsetXStep;
										
										if(angleX-TargetAngleX<= 0.0F){
											angleX = TargetAngleX;
										}
										
									}else{
										angleX += MoveOffsetXStep;
										if(angleX-TargetAngleX>= 0.0F){
											angleX = TargetAngleX;
										}
										
									}

								}

									if(TargetLager != lager){
										
										if(lager-TargetLager > 0.0F){
											if(lager >6.0F  && lager <26.0F){
												lager -= 4.0f;
											}
											else{
												lager -= MoveOffsetLStep;		
											}
											
											
											if(lager-TargetLager<= 0.0F){
												lager = TargetLager;
											}
											
										}else{
											if(lager >6.0F  && lager <26.0F){
												lager += 4.0f;
											}
											else{
												lager += MoveOffsetLStep;
											}
												
											
											if(lager-TargetLager>= 0.0F){
												lager = TargetLager;
											}		
											
										}		
									}				

									if(TargetAngleX == angleX  && TargetLager == lager ){
										bToMoveThePoint =false;
									}
			}
			
	
		}
		
		if(RELEASE_VER == 1){
			if(screenNum == 0 ){	
				angleX = -61.0f;
				offsetY = 0.45f;
				lager = 0.0f;
				angleY = 0.0f;				
			}
			if(lager <= 0.0f){
				lager = 0.0f;	
			}
			
			if(scale == 1.0F ){
				if(lager >= 26.7f){
					lager = 26.7f;	
				}
			}
			else{

				if(lager >= 16.7f){

					lager = 16.7f;	

				}
			}
			
			// At zero zoom the single view recentres and also clears offsetY; once zoomed, angleY
			// is limited to ±60 on every screen shape.
			if(screenNum == 1 && lager == 0.0f){
				angleY =0.0f;
				angleX =0.0f;
				offsetY = 0.0f;
				lager = 0.0f;
				angleX =0.0f;
			}
			if(screenNum == 1 && lager > 0.0f){
				if(scale >= 1.0f){
					if(angleX > 60.0f){

						angleX = 60.0f;			
					}else if(angleX < -60.0f){

						angleX = -60.0f;			
					}
				}else{

					if(angleX > 56.0f){

						angleX = 56.0f;			
					}else if(angleX < -76.0f){

						angleX = -76.0f;			
					}
				}
				if(angleY > 60.0f){

					angleY = 60.0f;			
				}else if(angleY < -60.0f){

					angleY = -60.0f;			
				}							
				
			}
		
		
		}


		 fisheye.pushMatrix();
		 GLES20.glViewport(-screen_width/2, -screen_width/2, screen_width*2 ,screen_width*2 );
		 fisheye.setCamera(0, 0, 2.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
		
		
		if(scale == 1.0F){
			fisheye.scale(lager+1.0f, lager+1.0f, lager+1.0f);
		}
		else if(scale < 1.0F){
			
			if(screenNum == 1){
				offsetY = -(1.0f-scale);
				 fisheye.translate(0,offsetY , 0);
				 fisheye.scale(lager+1.0f+offsetY, lager+1.0f+offsetY, lager+1.0f+offsetY);
				 
			}
			else{
				 offsetY = -(1.0f-scale) /2.0f;
				 fisheye.translate(0,offsetY , 0);
				 fisheye.scale(scale,scale, scale);		
			}
			
		}else{
			GLES20.glViewport(-screen_width/2, screen_height/2 - screen_width, screen_width*2 ,screen_width*2 );
			fisheye.scale(lager+1.0f,lager+1.0f,lager+1.0f);				
		}
		
		
		fisheye.rotate(angleX, 1.0f,0.0f,0.0f);
		fisheye.rotate(angleY, 0.0f,1.0f,0.0f);
		fisheye.rotate(angleZ , 0.0f,0.0f,1.0f);

		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getFinalMatrix(), 0);				


		GLES20.glUniform1f(showModeSlot, 0.0F);		
			
		GLES20.glUniform1f(CircleFour, 1.0F);
		
		fisheye.ShowCircle(positionSlot, texRangeSlot);
		fisheye.popMatrix();		
	}
	else if(screenNum == 4){
		
		// Four quadrants laid out as in circle. Each quadrant's X, Y and Z angles are reassigned
		// to fixed values on every frame, after the cruise step, and are applied in Z, X, Y order.
		for(int i=0;i<screenNum;i++){
			// rotate
			if (bNeedRot) {
						
				 angleZ_Four[i] =angleZ_Four[i]-cruise_speed*0.1F;	   
			}
			
			if(RELEASE_VER == 1){
				offsetY = 0.31f;
				angleX = -55.0f;
				angleY = 0.0f;
				lager = 16.0f;
			}

			if(angleZ_Four[i]>=360.0F|| angleZ_Four[i]<=-360.0F){
	
				angleZ_Four[i]=0.0F;
			}	
			
		fisheye.pushMatrix();
		if(i==0){
			
			GLES20.glViewport(screen_width/2, screen_height/2, screen_width/2 ,screen_height/2 );
			
			angleX_Four[0] = 8.0f;
			angleY_Four[0] = 45.0f;
			angleZ_Four[0] = 12.0f;
		}
		else if(i==1){
			GLES20.glViewport(screen_width/2, 0, screen_width/2 ,screen_height/2 );
			
			angleX_Four[1] = -32.0f;
			angleY_Four[1] = 47.0f;
			angleZ_Four[1] = -28.0f;
		}
		else if(i==2){
			
			GLES20.glViewport(0, screen_height/2, screen_width/2 ,screen_height/2 );


			angleX_Four[2] = 11.0f;
			angleY_Four[2] = -50.5f;
			angleZ_Four[2] = -18.0f;				
			
		}
		else if(i==3){
			GLES20.glViewport(0, 0, screen_width/2 ,screen_height/2 );

			angleX_Four[3] = -41.0f;
			angleY_Four[3] = -40.0f;
			angleZ_Four[3] = 310.0f;
		}


		 fisheye.setCamera(0, 0, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
		 fisheye.scale(lager+1.0f, lager+1.0f, lager+1.0f);			 
		 fisheye.translate(0,0 , offsetY);
		 
		 fisheye.rotate(angleZ_Four[i], 0.0f,0.0f,1.0f);
		 fisheye.rotate(angleX_Four[i], 1.0f,0.0f,0.0f);

		 fisheye.rotate(angleY_Four[i], 0.0f,1.0f,0.0f);
		 
		 HiLog.e(" screen_no:" + screenNum + " angleX:" + angleX_Four[3] 
			 		 + "angleY :" + angleY_Four[3]
			 		   + "wi" + angleZ_Four[3]
			 				  + "he" + screen_height
			 		 );

		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getFinalMatrix(), 0);				
		GLES20.glUniform1f(showModeSlot, 0.0F);				

		// CircleFour -1 flips y in the shader's default branch. When type_newwall is not 1 the
		// uniform is not set here and keeps its last value in the program.
		if( type_newwall == 1){
			GLES20.glUniform1f(CircleFour, -1.0f);
		}	
		fisheye.ShowCircle(positionSlot, texRangeSlot);
		fisheye.popMatrix();
	}
		
	


}
	
	
	HiLog.e(" screen_no:" + screenNum + " angleX:" + angleX
			+ " lager:" + lager + " offsetY:" + offsetY
			+ " percent:" + percent
			+ " angleZ:" + angleZ_Four[0]+":"+angleZ_Four[1]
			+":"+angleZ_Four[2]+":"+angleZ_Four[3]+"angleY :" + angleY
							 + "wi" + screen_width
							 + "he" + screen_height
			);
}

	/**
	 * Dispatches one frame to the mode's draw method, then wraps the shared angleZ to 0 once it
	 * reaches ±360.
	 */
	private void draw_fisheye(int viewMode, int screen_num){
					
		if(viewMode == MODE_CIRCLE){   
			circle(screen_num);
		}
		else if(viewMode == MODE_CYLINDER){   
			cylinder(screen_num);
		}
		else if(viewMode == MODE_SIDE){   
			side_wall(screen_num);
		}
		else if(viewMode == MODE_CARTOON){   
			bowlTocylinder(screen_num);
		}
		else if(viewMode == MODE_NEWSIDE){   
			side_NewWall(screen_num);
		}
		


		
		
		if(angleZ >= 360.0F || angleZ <= -360.0F){			
			angleZ=0.0F;
			
		}

		
	}
	
	
	/**
	 * Like setViewType, but it also stores the lens type. Any viewType other than 1 leaves
	 * everything unchanged.
	 */
	public void setViewType_EXT(int viewType, int flens_type)

	  {
	    if (viewType == 1) {
	      // Creates a fresh HiFisheye with its camera and frustum set and resets the four view
	      // angles to 0, 90, 180 and 270 degrees.
	      this.fisheye = new HiFisheye(mContext);        
		      this.fisheye.setCamera(0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
		      this.fisheye.frustum(-1.0F, 1.0F, -1.0F, 1.0F, 1.0F, 30.0F);
		      
		      this.angleZ_Four[0] = 0.0F;
		      this.angleZ_Four[1] = 90.0F;
		      this.angleZ_Four[2] = 180.0F;
		      this.angleZ_Four[3] = 270.0F;
		      this.VIEW_TYPE = viewType;
		      this.flens_type = flens_type;
	    }
	  }
	
	
	/**
	 * The lens type is only stored once the fisheye view type is active.
	 */
	public void setFlensType(int flens_type)
	  {
	    if (this.VIEW_TYPE == 1) {
	      this.flens_type = flens_type;
	    }
	  }
	
	public void setViewType(int viewType)
	  {
	    if (viewType == 1) {
	      this.fisheye = new HiFisheye(mContext);        
		      this.fisheye.setCamera(0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
		      this.fisheye.frustum(-1.0F, 1.0F, -1.0F, 1.0F, 1.0F, 30.0F);
		      
		      this.angleZ_Four[0] = 0.0F;
		      this.angleZ_Four[1] = 90.0F;
		      this.angleZ_Four[2] = 180.0F;
		      this.angleZ_Four[3] = 270.0F;
		      this.VIEW_TYPE = viewType;
	    }
	  }
	
	
	/**
	 * Returns 0 and deletes the shader if compilation fails.
	 */
	public static int compileShader(String src, int shaderType)
	  {
	    // A zero handle from glCreateShader is returned as is, without compiling.
	    int shaderHandle = GLES20.glCreateShader(shaderType);
	    if (shaderHandle != 0)
	    {
	      int[] compileStatus = new int[1];

	      GLES20.glShaderSource(shaderHandle, src);
	      GLES20.glCompileShader(shaderHandle);

	      GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

	      if (compileStatus[0] == 0)
	      {
	        GLES20.glDeleteShader(shaderHandle);
	        shaderHandle = 0;
	      }
	    }
	    return shaderHandle;
	  }
	
	  /**
	   * Builds the YUV fragment shader and a vertex shader whose projection branch is picked per
	   * draw by the ShowMode uniform. It compiles and links them, then caches every attribute and
	   * uniform location in fields. It returns 0 whether or not the build succeeded.
	   */
	  public long createShaders()
	  {
	    // fragShader
			String fsStr = "uniform sampler2D Ytex;\n";
			fsStr += "uniform sampler2D Utex;\n";
			fsStr += "uniform sampler2D Vtex;\n";
			fsStr += "precision mediump float;  \n";
		    fsStr += "varying vec4 VaryingTexCoord0; \n";
		    fsStr += "vec4 color;\n";
	    	fsStr += "void main()\n";
	    	fsStr += "{\n";
	    	// Each plane is sampled from its own luminance texture, so .r holds that plane's byte
	    	// scaled to 0..1.
	    	fsStr += "float yuv0 = (texture2D(Ytex,VaryingTexCoord0.xy)).r;\n";
	    	fsStr += "float yuv1 = (texture2D(Utex,VaryingTexCoord0.xy)).r;\n";
	    	fsStr += "float yuv2 = (texture2D(Vtex,VaryingTexCoord0.xy)).r;\n";
	    	fsStr += "\n";
	    	// Converts YUV to RGB with chroma centred at 0.5, so each constant is half its
	    	// coefficient: 0.7011 = 1.4022 * 0.5, and 0.53005 = (0.3456 + 0.7145) * 0.5. Each
	    	// channel is then clamped to 0..1.
	    	fsStr += "color.r = yuv0 + 1.4022 * yuv2 - 0.7011;\n";
	    	fsStr += "color.r = (color.r < 0.0) ? 0.0 : ((color.r > 1.0) ? 1.0 : color.r);\n";		
	    	fsStr += "color.g = yuv0 - 0.3456 * yuv1 - 0.7145 * yuv2 + 0.53005;\n";
	    	fsStr += "color.g = (color.g < 0.0) ? 0.0 : ((color.g > 1.0) ? 1.0 : color.g);\n";		
	    	fsStr += "color.b = yuv0 + 1.771 * yuv1 - 0.8855;\n";
	    	fsStr += "color.b = (color.b < 0.0) ? 0.0 : ((color.b > 1.0) ? 1.0 : color.b);\n";
	    	// Texture y outside 0..1 is discarded. ShowMode 3 uses this by setting y to 1.1 to cut
	    	// vertices away.
	    	fsStr += "if (VaryingTexCoord0.y > 1.0 || VaryingTexCoord0.y < 0.0) {\n";
	    	fsStr += "\tdiscard;\n";
	    	fsStr += "}\n";
	    	fsStr += "gl_FragColor = color;\n";
	    	fsStr += "}\n";
	    	
	    	String vsStr = "uniform mat4 uMVPMatrix;   \n";
	    	vsStr += "uniform float ShowMode;   \n";
	    	vsStr += "uniform float modey;   \n";
	    	vsStr += "uniform float CylinderTwo; \n";
	    	vsStr += "uniform float CircleFour; \n";
	    	vsStr += "uniform float BowlToCylinder; \n";
	    	vsStr += "uniform float BowlToCylinder_NO; \n";
			vsStr += "uniform float percent;  \n";	   
		      vsStr += "attribute vec4 vPosition;  \n";
			     vsStr += "attribute vec4 myTexCoord; \n";
			     vsStr += "uniform float radius; \n";
			     
			     vsStr += "vec4 tPosition; \n";
			     vsStr += "const float pi = 3.1415926; \n";

			     vsStr += "varying vec4 VaryingTexCoord0; \n";
			     vsStr += "attribute vec2 TexCoordIn;\n";
			     vsStr += "void main(){               \n";
			     vsStr += "VaryingTexCoord0 = myTexCoord; \n";

				 // Mode 1 unrolls a cylinder. theta from atan(x, z) is moved into (0, 2pi], then x
				 // = radius * theta - pi * radius / 2 - radius * 2pi / 53. At theta = pi/2 the
				 // first two terms cancel, so with radius 1.59 x is about -0.19.
				 vsStr += "if(ShowMode==1.0) {\n";

			     vsStr += "\ttPosition = uMVPMatrix * vPosition; \n";
				 vsStr += "\tfloat c_4 = pi*radius/2.; \n";
				 vsStr += "\tfloat theta = atan(tPosition.x, tPosition.z); \n";
				 

				 vsStr += "\tif(theta <= 0.0) { \n";
				 vsStr += " \t  theta = 2.*pi + theta; \n";
				 vsStr += " \t  tPosition.x = radius*theta-c_4-radius*2.*pi/53.; \n";
				 vsStr += "\t}else { \n";
				 vsStr += " \t  tPosition.x = radius*theta-c_4-radius*2.*pi/53.; \n";
				 vsStr += "\t} \n";
				 vsStr += "\ttPosition.y = tPosition.y - 1.11; \n";
				 vsStr += "\ttPosition.y = CylinderTwo*tPosition.y*1.2; \n";

				 vsStr += "} \n";

				 
				 // Mode 2 widens x by radius / sqrt(radius^2 - y^2), blended in by percent. At
				 // radius 1 and y 0.6 the factor is 1.25. It also stretches y by modey * percent
				 // and mirrors x.
				 vsStr += "else if(ShowMode==2.0) {   \n";
				 vsStr += "\ttPosition = vPosition; \n";

			     vsStr += "\tfloat x = tPosition.x; \n";
			     vsStr += "\tfloat y = tPosition.y; \n";
				 vsStr += "\tfloat zoom = radius/sqrt(radius*radius-y*y); \n";
				 vsStr += "\ttPosition.x = -(1.+(zoom-1.)*percent)*x; \n";
			
				 vsStr += "\ttPosition.y = y*(1.+modey*percent); \n";

				 
				 vsStr += "\ttPosition.y = tPosition.y + 0.000; \n";
				 vsStr += "\ttPosition\t= uMVPMatrix * tPosition; \n";
				 vsStr += "}\t\n"; 	 				 
				 
				 
				 // Mode 3 pushes each xy point toward distance radius from the origin as percent
				 // rises: with radius 1, (0.5, 0) goes to (1, 0) at percent 1. After the matrix, y
				 // becomes y(1 + 0.5p) + 0.5p, which maps -1 to -1 and 1 to 2 at p = 1.
				 vsStr += "else if(ShowMode ==3.0) {   \n";

				 vsStr += "if(BowlToCylinder == 1.0){\n";
				 
				 vsStr += " \tif(vPosition.z <= -0.97){ \n";
				 
				 
				 vsStr += " \t\tVaryingTexCoord0.y = 1.1; \n";
				 vsStr += "\t}\t\n"; 	 
				 vsStr += "\t}\t\n"; 	 

				 vsStr += "\ttPosition = vPosition; \n";				 
			     vsStr += "\tfloat x = tPosition.x; \n";
			     vsStr += "\tfloat y = tPosition.y; \n";
			     vsStr += "\tfloat zoom = radius/sqrt(x*x+y*y); \n";
				 
				 vsStr += "  if(BowlToCylinder_NO == 0.0) {\n";
				 vsStr += "\ttPosition.x = -(1.+(zoom-1.)*percent)*x; \n";
				 vsStr += "\t}\t\n"; 
				 vsStr += "  else  { \n";
				 vsStr += "\ttPosition.x = (1.+(zoom-1.)*percent)*x; \n";
				 vsStr += "\t}\t\n"; 				 
				 
				 vsStr += "\ttPosition.y = (1.+(zoom-1.)*percent)*y; \n";
				 vsStr += "\ttPosition\t= uMVPMatrix * tPosition; \n";
				 vsStr += "\ttPosition.y = tPosition.y + 0.5*tPosition.y*percent + 0.5*percent;\n";
				 vsStr += "}\t\n"; 	


			     // VIEW_TYPE is read only here, when the program is built; with 0 the vertex
			     // shader passes positions straight through.
			     if(VIEW_TYPE ==0){
			    	 vsStr += "gl_Position = vPosition; \n";  
			     }
			     else{
				     vsStr += "if(ShowMode==1.0 || ShowMode==2.0 || ShowMode==3.0) {   \n";
				     vsStr += "\tgl_Position = tPosition;   \n";
				     vsStr += "}else { \n";

				     vsStr += "\ttPosition = uMVPMatrix * vPosition;  \n";
				     // The default branch (ShowMode 0) mirrors x, and CircleFour can flip y.
				     vsStr += "\ttPosition.x = -tPosition.x;  \n";
				     vsStr += "tPosition.y = CircleFour*tPosition.y; \n";
				     vsStr += "\tgl_Position = tPosition;  \n";	 
				     vsStr += "}   \n";	     
			     }
			     vsStr += "}  \n";
			     	


	    int[] linkStatus = new int[1];
	    
	    // A compile failure is only logged; the program is still created and linked with whatever
	    // handle came back.
	    vertexShader = compileShader(vsStr, GLES20.GL_VERTEX_SHADER);
	    
	    if (vertexShader == 0) {
	      HiLog.e("failed when compileShader(vertex)");
	    }
	    
	    yuvFragmentShader = compileShader(fsStr, GLES20.GL_FRAGMENT_SHADER);
	    
	    if (yuvFragmentShader == 0) {
	      HiLog.e("failed when compileShader(fragment)");
	    }
	    this.programHandle = GLES20.glCreateProgram();

	    GLES20.glAttachShader(this.programHandle, this.vertexShader);
	    GLES20.glAttachShader(this.programHandle, this.yuvFragmentShader);
	    
	    GLES20.glLinkProgram(this.programHandle);

	    GLES20.glGetProgramiv(this.programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
	    // On link failure the program and shaders are released, leaving
	    // programHandle 0.
	    if (linkStatus[0] == 0)
	    {
	      // Locations are looked up after a failed link too, from the zeroed program handle.
	      destroyShaders();
	    }
	    this.texRangeSlot = GLES20.glGetAttribLocation(this.programHandle, "myTexCoord");
	    
	    this.textureSlot[0] = GLES20.glGetUniformLocation(this.programHandle, "Ytex");
	    this.textureSlot[1] = GLES20.glGetUniformLocation(this.programHandle, "Utex");
	    this.textureSlot[2] = GLES20.glGetUniformLocation(this.programHandle, "Vtex");
	    
	    this.radiusSlot = GLES20.glGetUniformLocation(this.programHandle, "radius");
	    
	    this.muMVPMatrixHandle = GLES20.glGetUniformLocation(this.programHandle, "uMVPMatrix");
	    
	    this.positionSlot = GLES20.glGetAttribLocation(this.programHandle, "vPosition");
	    
	    this.percentSlot = GLES20.glGetUniformLocation(this.programHandle, "percent");
	    
	    this.showModeSlot= GLES20.glGetUniformLocation(this.programHandle, "ShowMode");
	    this.modey= GLES20.glGetUniformLocation(this.programHandle, "modey");
	    this.CylinderTwo= GLES20.glGetUniformLocation(this.programHandle, "CylinderTwo");
	    this.CircleFour= GLES20.glGetUniformLocation(this.programHandle, "CircleFour");
	    
	    this.BowlToCylinder= GLES20.glGetUniformLocation(this.programHandle, "BowlToCylinder");
	    this.BowlToCylinder_NO= GLES20.glGetUniformLocation(this.programHandle, "BowlToCylinder_NO");
	    
	    HiLog.e( " ShowMode: " + this.showModeSlot
	    		+" VIEW_TYPE:" + this.VIEW_TYPE
	    		+ " screen_num:" + this.screen_num
	    		+ "modey:" + this.modey
	    	);
	    return 0L;
	  }
	
	/**
	 * Detaches and deletes the program and both shaders and zeroes each handle, so a second call
	 * does nothing.
	 */
	public long destroyShaders()
	  {
	    if (this.programHandle != 0)
	    {
	      GLES20.glDetachShader(this.programHandle, this.yuvFragmentShader);
	      GLES20.glDetachShader(this.programHandle, this.vertexShader);

	      GLES20.glDeleteProgram(this.programHandle);
	      this.programHandle = 0;
	    }
	    if (this.yuvFragmentShader != 0)
	    {
	      GLES20.glDeleteShader(this.yuvFragmentShader);
	      this.yuvFragmentShader = 0;
	    }
	    if (this.vertexShader != 0)
	    {
	      GLES20.glDeleteShader(this.vertexShader);
	      this.vertexShader = 0;
	    }

	    return 0L;
	  }
	
	
	/**
	 * Uploads the three planes and draws one frame with the current program. The chroma textures
	 * are half size in each direction: a 640x480 frame uploads 320x240 for U and V, which matches
	 * writeSample's w * h / 4 buffers.
	 */
	public int draw(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int w, int h)
	  {
	    GLES20.glClear(16640);
	    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);

	    GLES20.glUseProgram(this.programHandle);
	    	
	    yBuffer.position(0);
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	    loadTexture(this.texture[0], w, h, yBuffer);
	    
	    uBuffer.position(0);
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
	    loadTexture(this.texture[1], w >> 1, h >> 1, uBuffer);
	    
	    vBuffer.position(0);
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
	    loadTexture(this.texture[2], w >> 1, h >> 1, vBuffer);
	    
	   // Each sampler uniform is pointed at the texture unit its plane was loaded into: Y at 0, U
	   // at 1 and V at 2.
	   GLES20.glUniform1i(this.textureSlot[0], 0);
	   GLES20.glUniform1i(this.textureSlot[1], 1);
	   GLES20.glUniform1i(this.textureSlot[2], 2);
	    
	    if(VIEW_TYPE ==0){
		    // The flat path draws the four-vertex strip from the client-side buffers built by
		    // loadVBOs, and disables both attributes again afterwards.
		    this.positionBuffer.position(0);
		    GLES20.glEnableVertexAttribArray(this.positionSlot);
		    GLES20.glVertexAttribPointer(this.positionSlot, 4, GLES20.GL_FLOAT, false, 0, this.positionBuffer);
		    
		    this.textCoodBuffer.position(0);
		    GLES20.glEnableVertexAttribArray(this.texRangeSlot);
		    GLES20.glVertexAttribPointer(this.texRangeSlot, 4, GLES20.GL_FLOAT, false, 0, this.textCoodBuffer);
		    
		    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		    
		    GLES20.glDisableVertexAttribArray(this.positionSlot);
		    GLES20.glDisableVertexAttribArray(this.texRangeSlot);
	    }else{    
	    	draw_fisheye(VIEW_MODE, screen_num);
	    }
	    
	    return 0;
	  }
	
		/**
		 * Binds textureId to the active unit and reuploads the whole image. GL_LUMINANCE reads one
		 * byte per texel, so pixels must hold at least w * h bytes.
		 */
		public int loadTexture(int textureId, int w, int h, Buffer pixels) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w,
					h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, pixels);
			return 0;
		}

	
	
		/**
		 * glVertexAttribPointer reads client memory here, so the arrays are copied into direct
		 * native-order buffers of 16 floats, 64 bytes each.
		 */
		public int loadVBOs() {

			textCoodBuffer = ByteBuffer
					.allocateDirect(textCoodBufferData.length * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			textCoodBuffer.put(textCoodBufferData).position(0);

			positionBuffer = ByteBuffer
					.allocateDirect(positionBufferData.length * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			positionBuffer.put(positionBufferData).position(0);

			return 0;
		}

	/**
	 * Runs on the GL thread. The lock excludes writeSample while the planes are read and uploaded,
	 * and nothing is drawn until a frame of nonzero size has arrived.
	 */
	public void onDrawFrame(GL10 gl) {		
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		synchronized (this) {
			if (mWidth != 0 && mHeight != 0 && mYByteBuffer != null
					&& mUByteBuffer != null && mVByteBuffer != null) {
				// With no new frame since the last draw, it sleeps 1 ms in cylinder mode or 10 ms
				// otherwise while holding the lock, which delays writeSample for that time.
				if (bNeedSleep){
					try {
						if (VIEW_MODE == MODE_CYLINDER)
							Thread.sleep(1);
						else
							Thread.sleep(10);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
					bNeedSleep = true;
				// This viewport is replaced by the fisheye draw methods' own glViewport calls;
				// only the flat path keeps it.
				gl.glViewport(_x, _y, width, height);
				draw(mYByteBuffer, mUByteBuffer, mVByteBuffer, mWidth, mHeight);

			}
		}
	}

	/**
	 * Zeroing mWidth stops drawing until the next sample and makes writeSample reallocate its
	 * buffers and, in fisheye mode, call InitLib again.
	 */
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		HiLog.e("onSurfaceChanged    w:" + w
				+ " h:" + h);
		mWidth = 0;
		
		width = w;
		height = h;
			
		
		gl.glViewport(_x, _y, w, h);
	}

	/**
	 * Runs for each new GL context: it makes the textures, builds the program and builds the
	 * vertex buffers, all of which draw needs.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		HiLog.e("onSurfaceCreated");
		mWidth = 0;
		GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
		
		
		
		GLES20.glGenTextures(3, texture, 0);
		
		createShaders();
		loadVBOs();
	}

	/**
	 * Only positionBuffer is dropped; textCoodBuffer is kept.
	 */
	public int unloadVBOs() {

		if (positionBuffer != null) {
			positionBuffer = null;
		}
		return 0;
	}

	/**
	 * Called with one planar frame: Y (w * h bytes), then V and U (w * h / 4 each). It returns 1
	 * after copying and 0 when either size is 0. The lock pairs it with onDrawFrame.
	 */
	int writeSample(byte[] yv12, int width, int height) {
		synchronized (this) {
			if (width != 0 && height != 0) {
				// A size change, or mWidth having been zeroed, reallocates all three planes. In
				// fisheye mode it also calls InitLib with the lens type and the new size.
				if (width != mWidth || height != mHeight) {
					mWidth = width;
					mHeight = height;
					mYByteBuffer = ByteBuffer
							.allocate(mWidth * mHeight);
					mUByteBuffer = ByteBuffer
							.allocate(mWidth * mHeight / 4);
					mVByteBuffer = ByteBuffer
							.allocate(mWidth * mHeight / 4);	
					if(VIEW_TYPE !=0){
						fisheye.InitLib(flens_type, mWidth, mHeight);
					}
				}

				if(mYByteBuffer!=null){
					mYByteBuffer.position(0);
					// For 640x480, Y takes bytes 0..307199, V starts at 307200 and U at 384000,
					// each 76800 long. yv12 must hold at least 460800 bytes, or put throws
					// IndexOutOfBoundsException.
					mYByteBuffer.put(yv12, 0, mWidth * mHeight);
					mYByteBuffer.position(0);
				}
				
				// the V plane follows Y, the U plane follows V
				if(mUByteBuffer!=null){
					mUByteBuffer.position(0);
					mUByteBuffer.put(yv12, mWidth * mHeight * 5 / 4,
							mWidth * mHeight / 4);
					mUByteBuffer.position(0);
				}
				if(mVByteBuffer!=null){
					mVByteBuffer.position(0);
					mVByteBuffer.put(yv12, mWidth * mHeight,
							mWidth * mHeight / 4);
					mVByteBuffer.position(0);
				}
				bNeedSleep = false;
			
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * glClear uses the colour already set; the new colour applies to later clears. Zeroing mWidth
	 * keeps onDrawFrame clearing with this colour until a new sample arrives.
	 */
	public void cleanWithRGB(float R, float G, float B) {	
		HiLog.e("cleanWithRGBcleanWithRGB");
		mWidth = 0;
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glClearColor(R, G, B, 1.0F);

		GLES20.glUseProgram(this.programHandle);
	}
}
