/*
 * Draws a video timeline with a draggable circular slider over recorded segments, at three scales:
 * a whole day, one hour around the slider, or five minutes around it. drawTimescale sets the pixel
 * scale, the axis ends and, for the hour and minute scales, a time window with a clipped copy of
 * the segments; onDraw paints only from that state. Touches move the slider within the axis, put
 * it back if it would leave a recording, and report the time as formatted text to the listener.
 * circle.x, startTime, secondPixel and the window start are shared by every method, and nowTime()
 * turns the slider position back into seconds. setTimeFormat reads the absolute slider time before
 * switching scale, so the new window is centred on it.
 */
package com.dallalix.teldatro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dallalix.teldatro.model.VideoTimeInfo;
import com.teldatro.framework.progressbar.a_2;

import java.util.ArrayList;

/**
 * All geometry comes from the display width, read once at construction, not from the measured view
 * width, so the axis assumes the view is as wide as the screen.
 */
public class VideoTimeView extends View {

	private String Tag = "VideoTimeView";
	private OnChangeVideoTime listner;// 监听
	private ArrayList<VideoTimeInfo> videoTimeInfoslist;//视频信息
	private ArrayList<VideoTimeInfo> hourTimeInfoList;//小时
	private ArrayList<VideoTimeInfo> minuteTimeInfoList;//分钟
	private Paint linePaint, lnnePoint, centerPont, textPaint, videoTimePaint, excirclerPont;// 线,线上大中小点，文字，视频时间段
	private PointF circle;//大圆的中心点
	private float excirclerradius = 0;//外面大圆的半径
	private float lnneradiusr;//线上小圆的半径
	private float centerradius;//中间圆的半径
	private float lineHeight;// 线的高度
	private float screenToline;// 视图上边到线的距离
	private float spaceInterval;// 间隔
	/**
	 * Number of ticks and labels drawn: 7 for the day and hour scales, 6 for the five-minute
	 * scale. onDraw reads this many entries from the matching daytime row.
	 */
	private int timeflag = 7;//刻度数
	
	/**
	 * These values index the rows of daytime, and every method branches on timeFormat against
	 * them.
	 */
	public static int TIME_DAY = 0;//一天
	public static int TIME_HOUR = 1;//一小时
	public static int TIME_MINUTE = 2;//五分钟
	public int timeFormat = 0;//时间轴格式
	private int idTag; //视图id
	
	/**
	 * Despite the names, both hold pixel x positions: the first and last tick. The slider is
	 * clamped between them.
	 */
	private float startTime;//开始坐标
	private float stopTime;//结束坐标
	private float hourStartTime,hourEndTime;//一小时时间轴开始时间,结束时间
	private float minuteStartTime,minuteEndTime;//五分钟时间轴开始时间,结束时间

	/**
	 * Absolute seconds that the hour and minute windows are centred on. It is set by setTimeFormat
	 * before drawTimescale runs.
	 */
	private float nowTime;//当前时间转成秒
	/**
	 * secondPixel is the active scale, copied from one of the other three by setSendPixel.
	 */
	private float secondPixel,daysecondPixel,hoursecondPixel,minutesecondPixel;// 每秒所占像素点,
	
	private String[][] daytime;//时分格式刻度
	private int hourArray;
	
	private int ScreenWidth;//屏幕宽度
	private int ScreenHeight;//屏幕高度

	private boolean moveFlay = false;//小圆是否滚动
	
	private Context context;

	public VideoTimeView(Context context) {
		this(context, null);
	}

	public VideoTimeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initData();
		// drawTimescale needs ScreenWidth from initData first. At construction the scale is the
		// day and nowTime is 0, so the slider starts on the first tick.
		drawTimescale();
	}

	private void initData() {
		getScreenWH();// 屏幕宽高
		lineHeight = a_2.a(context.getResources(),1.5f);// 线的高度
		screenToline = a_2.a(context.getResources(),25);// 视图上边到线的距离
		lnneradiusr = a_2.a(context.getResources(),6);// 线上小圆的半径
		centerradius = a_2.a(context.getResources(),12);// 中间圆的半径
		linePaint = new Paint();// 线画笔
		linePaint.setStrokeWidth(lineHeight);// 画笔宽度为线的高度
		linePaint.setColor(Color.parseColor("#016ead"));// 线画笔颜色
		linePaint.setAntiAlias(true);// 抗锯齿

		// The x given here is overwritten at once by drawTimescale through setSendPixel. Only y
		// lasts, centring the circles on the line.
		circle = new PointF(25 * getResources().getDisplayMetrics().density, screenToline + lineHeight / 2);// 大圆初始坐标点

		lnnePoint = new Paint();// 小圆画笔
		lnnePoint.setColor(Color.parseColor("#ff9900"));// 小圆画笔颜色
		lnnePoint.setAntiAlias(true);// 抗锯齿
		lnnePoint.setStyle(Paint.Style.FILL);// 画笔风格

		centerPont = new Paint();// 中间圆画笔
		centerPont.setColor(Color.parseColor("#f7c57a"));// 中间圆画笔颜色
		centerPont.setAntiAlias(true);// 抗锯齿

		excirclerPont = new Paint();// 外圈大圆画笔
		excirclerPont.setColor(Color.parseColor("#f3d8af"));// 外圈大圆画笔颜色
		excirclerPont.setAntiAlias(true);// 抗锯齿

		textPaint = new Paint();// 文字画笔
		textPaint.setColor(Color.parseColor("#016ead"));// 文字画笔颜色
		textPaint.setTextSize(a_2.a(context.getResources(),12));// 文字大小
		textPaint.setAntiAlias(true);// 抗锯齿
		
		videoTimePaint = new Paint();
		videoTimePaint.setColor(Color.parseColor("#5599bbff"));
		videoTimePaint.setStyle(Paint.Style.FILL);// 画笔风格
		videoTimePaint.setAntiAlias(true);// 抗锯齿
		
		// Row 0 stays fixed. Rows 1 and 2 are rewritten by drawTimescale from the current window.
		daytime = new String[][]{{"00:00","04:00","08:00","12:00","16:00","20:00","24:00"},{"00:00","00:10","00:20","00:30","00:40","00:50","01:00"},{ "00:00","00:01","00:02","00:03","00:04","00:05"}};

		videoTimeInfoslist = new ArrayList<VideoTimeInfo>();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawLine(0, screenToline, ScreenWidth, screenToline, linePaint);// 画线

		int i;
		for (i = 0; i < timeflag; i++) {
			canvas.drawLine(startTime + spaceInterval * i, screenToline, startTime + spaceInterval * i, screenToline + lineHeight * 4, linePaint);// 刻度线
			// Only characters 0 to 5 are drawn, so an "HH:MM:SS" label from conversion shows as
			// "HH:MM".
			canvas.drawText(daytime[timeFormat][i], 0, 5, startTime/2 + spaceInterval * i-18, screenToline + lineHeight * 12+5, textPaint);
		}

		if(timeFormat == TIME_DAY){
			if(videoTimeInfoslist != null && videoTimeInfoslist.size() != 0){
				int length=videoTimeInfoslist.size();
				for (i=0;i<length;i++) {
					// Day-scale segments use absolute seconds. At 1080 px width a start of 43200 s
					// × about 0.0107 px/s is 462 px, plus startTime 77, giving 539.
					float startdraw=(float)videoTimeInfoslist.get(i).getNowstarttime() * secondPixel + startTime;
					float stopdraw= (float)videoTimeInfoslist.get(i).getNowendtime()* secondPixel +  startTime;
					// Bars are a fixed 10 px above and below the line, not scaled like the other
					// lengths.
					canvas.drawRect(startdraw, screenToline - 10, stopdraw, screenToline + 10, videoTimePaint);
				}
			}
		}else if(timeFormat == TIME_HOUR){
			Log.d(Tag,"开始绘制hour");
			if(hourTimeInfoList != null && hourTimeInfoList.size() != 0){
				int length=hourTimeInfoList.size();
				Log.d(Tag,"length"+length);
				for (i=0;i<length;i++) {
					
					// Offsetting by hourStartTime puts the window start at startTime; unclamped, nowTime
					// lands at the axis middle: at 0.257 px/s, 1800 s is about 462 px, plus startTime 77 gives 539.
					float startdraw=(float)(hourTimeInfoList.get(i).getHourStartTime()- hourStartTime) * secondPixel + startTime;
					float stopdraw=  (float)(hourTimeInfoList.get(i).getHourEndTime()- hourStartTime) * secondPixel +  startTime;

					canvas.drawRect(startdraw, screenToline - 10, stopdraw, screenToline + 10, videoTimePaint);
					Log.d(Tag,"正在绘制hour:startdraw"+startdraw+",stopdraw"+stopdraw);
				}
			}
		}else if(timeFormat == TIME_MINUTE){
			Log.d(Tag,"开始绘制hour");
			if(minuteTimeInfoList != null && minuteTimeInfoList.size() != 0){
				int length=minuteTimeInfoList.size();
				for (i=0;i<length;i++) {
					
					// Same scheme for the five-minute window: unclamped, 150 s at 3 px/s is 450 px, plus
					// startTime 90, puts nowTime at 540.
					float startdraw=(float)(minuteTimeInfoList.get(i).getMinutesStartTime()- minuteStartTime) * secondPixel + startTime;
					float stopdraw=  (float)(minuteTimeInfoList.get(i).getMinutesEndTime()- minuteStartTime) * secondPixel +  startTime;

					canvas.drawRect(startdraw, screenToline - 10, stopdraw, screenToline + 10, videoTimePaint);
					Log.d(Tag,"正在绘制minute:startdraw"+startdraw+",stopdraw"+stopdraw);
				}
			}
		}
		// The outer ring has radius 0 except during a touch, so it shows only while dragging.
		canvas.drawCircle(circle.x, circle.y, excirclerradius, excirclerPont);
		canvas.drawCircle(circle.x, circle.y, centerradius, centerPont);
		canvas.drawCircle(circle.x, circle.y, lnneradiusr, lnnePoint);
	}

	@SuppressWarnings("deprecation")
	private void getScreenWH() {// 获取屏幕宽高
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;
		ScreenHeight =dm.heightPixels;

	}
	private void drawTimescale() {
		timeflag = 7;
		if(timeFormat == TIME_DAY){
			timeflag = 7;
			// Integer division drops the remainder: 1080 / 7 gives 154, so six intervals cover 924
			// px and daysecondPixel is 924 / 86400, about 0.0107.
			spaceInterval = ScreenWidth / timeflag;// 间隔平分
			daysecondPixel =  spaceInterval * (timeflag - 1) / 86400f;// 每秒所占像素点数
			
			Log.d(Tag,"一天时间轴每秒所占像素点daysecondPixel:"+daysecondPixel);
			setSendPixel();
		}else if(timeFormat == TIME_HOUR){
			//设置7个坐标刻度
			timeflag = 7;
			spaceInterval = ScreenWidth / timeflag;// 间隔平分
			hoursecondPixel =  spaceInterval * (timeflag - 1) / 3600f;// 每秒所占像素点数
			Log.d(Tag,"一小时时间轴每秒所占像素点hoursecondPixel:"+hoursecondPixel);
			
			//设置开始时间，结束时间
			if(nowTime < 1800){//情况开始点不够半个小时

				hourStartTime = 0;          
			}
			else{//开始点足够半个小时
				hourStartTime = nowTime - 1800;
			}
			hourEndTime = nowTime + 1800;//结束点	
			Log.d(Tag,"hourEndTime:"+hourEndTime);
			
			//设置开始坐标、结束坐标和每秒像素点
			setSendPixel();
		
			
			//每格十分钟
			for (int i = 0; i < 7; i++) {
				// Seven labels 600 s apart cover one hour from the window start.
				daytime[1][i] = conversion(hourStartTime + i * 600);
			}
			
			if (videoTimeInfoslist == null || videoTimeInfoslist.size() < 0){
				Log.d(Tag,"hourTimeInfoList2:"+hourTimeInfoList);
				return;
			}
			
			//画小圆心坐标
			circle.x = (nowTime - hourStartTime) * secondPixel + startTime;
			int startArray = -1, endArray = -1;
			hourTimeInfoList = new ArrayList<VideoTimeInfo>();			
			int i;
			// Each recorded segment is clipped to the window and stored in the hour fields.
			// Segments that do not touch the window add nothing.
			for (i = 0;i < videoTimeInfoslist.size();i++) {
				
				// Case one: the segment spans the window start. The copy starts at the window
				// start and ends at the earlier of the segment end and the window end.
				if (videoTimeInfoslist.get(i).getNowstarttime() <= hourStartTime
						&& hourStartTime <= videoTimeInfoslist.get(i).getNowendtime()) {
					
					Log.d(Tag,"hourStartTime:"+hourStartTime);
					
					VideoTimeInfo hourInfo = new VideoTimeInfo();
					hourInfo.setHourStartTime((long)hourStartTime);
					
					if (hourEndTime >= videoTimeInfoslist.get(i).getNowendtime()) {
						hourInfo.setHourEndTime(videoTimeInfoslist.get(i).getNowendtime());//注意这里是不是该是endtime-180.
					} else {
						hourInfo.setHourEndTime((long)hourEndTime);
					}
					hourTimeInfoList.add(hourInfo);
					
					startArray = i;
				}
				else if (hourEndTime >= videoTimeInfoslist.get(i).getNowstarttime() && hourEndTime <= videoTimeInfoslist.get(i).getNowendtime()){
					Log.d(Tag,"hourEndTime2:"+hourEndTime);
					
					VideoTimeInfo hourInfo = new VideoTimeInfo();
					hourInfo.setHourStartTime(videoTimeInfoslist.get(i).getNowstarttime());
					
					hourInfo.setHourEndTime((long)hourEndTime);
					
					hourTimeInfoList.add(hourInfo);

					Log.d(Tag,"hourTimeInfoList1:"+hourTimeInfoList);
					return;
				}
				else if (endArray == -1 && videoTimeInfoslist.get(i).getNowstarttime() > hourStartTime
						&& videoTimeInfoslist.get(i).getNowstarttime() < hourEndTime
						&& videoTimeInfoslist.get(i).getNowendtime() > hourStartTime
						&& videoTimeInfoslist.get(i).getNowendtime() < hourEndTime) {
					
					// Reached only for segments lying fully inside the window.
					Log.d(Tag,"hourEndTime3:"+hourEndTime);
					
					VideoTimeInfo hourInfo = new VideoTimeInfo();
					hourInfo.setHourStartTime(videoTimeInfoslist.get(i).getNowstarttime());
					hourInfo.setHourEndTime(videoTimeInfoslist.get(i).getNowendtime());	
					
					hourTimeInfoList.add(hourInfo);
				} 
			}
			Log.d(Tag,"hourTimeInfoList1:"+hourTimeInfoList);
			Log.d(Tag,"hourTimeInfoList2:"+hourTimeInfoList);
			
		}else if(timeFormat == TIME_MINUTE){
			//设置6个坐标刻度
			timeflag = 6;
			spaceInterval = ScreenWidth / timeflag;// 间隔平分
			// Six intervals of 1080 / 6 = 180 px span 900 px for 300 s, giving 3 px/s.
			minutesecondPixel =  spaceInterval * (timeflag - 1) / 300f;// 每秒所占像素点数
			Log.d(Tag,"5分钟时间轴每秒所占像素点minutesecondPixel:"+minutesecondPixel);			
			
			//设置开始坐标、结束坐标和每秒像素点
			setSendPixel();
			

			//设置开始时间，结束时间
			if(nowTime < 150){//开始点不够150秒
				minuteStartTime = 0;
			}
			else{//开始够150秒
				minuteStartTime = nowTime - 150;
				
			}
			minuteEndTime = nowTime + 150;//结束点
			
			//根据开始时间结束时间设置刻度
			for (int i = 0; i < 6; i++) {
				// Six labels 60 s apart cover five minutes from the window start.
				daytime[2][i] = conversion(minuteStartTime + i * 60);
			}
		
			if (videoTimeInfoslist == null || videoTimeInfoslist.size() < 0){
				Log.d(Tag,"minuteTimeInfoList2:"+minuteTimeInfoList);
				return;
			}
			
			//画小圆心坐标
			circle.x = (nowTime - minuteStartTime) * secondPixel + startTime;
			int startArray = -1, endArray = -1;
			minuteTimeInfoList = new ArrayList<VideoTimeInfo>();						
		
			int i;
			// The same three clipping cases as the hour scale, stored through the minute setters,
			// with the same early return at the window end.
			for (i = 0; i < videoTimeInfoslist.size(); i++) {
				if (videoTimeInfoslist.get(i).getNowstarttime() <= minuteStartTime
						&& minuteStartTime <= videoTimeInfoslist.get(i).getNowendtime()) {
					
					Log.d(Tag,"minuteStartTime:"+minuteStartTime);
					
					VideoTimeInfo minuteInfo = new VideoTimeInfo();
					minuteInfo.setMinutesStartTime((long)minuteStartTime);
					
					if (minuteEndTime >= videoTimeInfoslist.get(i).getNowendtime()) {
						minuteInfo.setMinutesEndTime(videoTimeInfoslist.get(i).getNowendtime());
					} else {
						minuteInfo.setMinutesEndTime((long)minuteEndTime);
						
					}
					minuteTimeInfoList.add(minuteInfo);
					startArray = i;
					
				}
				else if (minuteEndTime >= videoTimeInfoslist.get(i).getNowstarttime() && minuteEndTime <= videoTimeInfoslist.get(i).getNowendtime()){
					
					Log.d(Tag,"minuteEndTime:"+minuteEndTime);
					
					VideoTimeInfo minuteInfo = new VideoTimeInfo();
					minuteInfo.setMinutesStartTime(videoTimeInfoslist.get(i).getNowstarttime());
					
					minuteInfo.setMinutesEndTime((long)minuteEndTime);				
					
					minuteTimeInfoList.add(minuteInfo);
					
					Log.d(Tag,"minuteTimeInfoList2:"+minuteTimeInfoList);
					return;
				}
				else if (endArray == -1 && videoTimeInfoslist.get(i).getNowstarttime() > minuteStartTime
						&& videoTimeInfoslist.get(i).getNowstarttime() < minuteEndTime
						&& videoTimeInfoslist.get(i).getNowendtime() > minuteStartTime
						&& videoTimeInfoslist.get(i).getNowendtime() < minuteEndTime) {
					
					Log.d(Tag,"minuteEndTime3:"+minuteEndTime);
					
					VideoTimeInfo minuteInfo = new VideoTimeInfo();
					minuteInfo.setMinutesStartTime(videoTimeInfoslist.get(i).getNowstarttime());
					minuteInfo.setMinutesEndTime(videoTimeInfoslist.get(i).getNowendtime());
					
					minuteTimeInfoList.add(minuteInfo);
				} 
			}
			Log.d(Tag,"minuteTimeInfoList1:"+minuteTimeInfoList);
			Log.d(Tag,"minuteTimeInfoList2:"+minuteTimeInfoList);
		
		}			
	}

	private void setSendPixel() {
		// Half an interval is left as a margin on each side. At 154 px intervals the axis runs
		// from 77 to 1001.
		startTime = spaceInterval / 2.0f;//开始坐标;
		stopTime = startTime + spaceInterval * (timeflag - 1);//结束坐标
		
		Log.d(Tag,"startTime:"+startTime+"stopTime:"+stopTime);
		
		if(timeFormat == TIME_DAY){
			secondPixel = daysecondPixel;
			// Only the day axis places the slider here; hour and minute modes move it to nowTime
			// later in drawTimescale.
			circle.x = nowTime * secondPixel + startTime;
		}else if(timeFormat == TIME_HOUR){
			secondPixel = hoursecondPixel;
		}else{
			secondPixel = minutesecondPixel;
		}
		Log.d(Tag,"secondPixel:"+secondPixel);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The position before this event is the one restored if the new position is off a
		// recording.
		float lastX = circle.x;//原始圆心
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// getRawX is in screen coordinates while circle.x is drawn in view coordinates. They
			// match only when the view's left edge is at the screen's left edge.
			float startX = event.getRawX();
			lastX = circle.x;
			excirclerradius = a_2.a(context.getResources(),20);
			// A touch beyond either end snaps the slider to that end tick.
			if (startX >= stopTime) {
				circle.x = stopTime;
			} else if (startX <= startTime) {
				circle.x = startTime;
			} else {
				circle.x = startX;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float endX = event.getRawX();
			if (endX >= stopTime) {
				circle.x = stopTime;
			} else if (endX <= startTime) {
				circle.x = startTime;
			} else {
				circle.x = endX;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			excirclerradius = 0;
			if(!isVideoTime()){
				circle.x = lastX;
			}
			break;
		case MotionEvent.ACTION_UP:
			excirclerradius = 0;
			if(!isVideoTime()){
				circle.x = lastX;
			}
			// In window scales nowTime() is relative, so the window start is added to report
			// absolute seconds.
			if(listner!=null){
				if(timeFormat == TIME_DAY)
					listner.onChanged(conversion((int)nowTime()));//手动停止时返回字符时间
				else if(timeFormat == TIME_HOUR)
					listner.onChanged(conversion((int)(nowTime()+hourStartTime)));
				else
					listner.onChanged(conversion((int)(nowTime()+minuteStartTime)));
			}
			break;

		default:
			break;
		}
		// This check runs after every action, including down and move, so the slider can only come
		// to rest where isVideoTime holds.
		if(!isVideoTime()){
			circle.x = lastX;
		}	
		if(timeFormat == TIME_DAY)
			isOnVideoChange((int)nowTime());
		else if(timeFormat == TIME_HOUR)
			isOnVideoChange((int)(nowTime()+hourStartTime));
		else
			isOnVideoChange((int)(nowTime()+minuteStartTime));
		invalidate();
		// Returning true claims every touch event, including ones outside the axis.
		return true;
	}

	// 阻止父视图拦截触摸事件，便于放入ScrollView等容器中使用
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Returns the slider position as absolute "HH:MM:SS" whatever the current scale.
	 */
	public String getNowTime() {
		if(timeFormat == TIME_DAY)
			return  conversion((int)nowTime());
		else if(timeFormat == TIME_HOUR)
			return  conversion((int)(nowTime()+hourStartTime));
		else
			return  conversion((int)(nowTime()+minuteStartTime));
	}
	/**
	 * x is only formatted. Whether a recording exists is decided from the slider position through
	 * isVideoTime.
	 */
	public void isOnVideoChange(int x){
		if(listner!=null){
			if(isVideoTime()){
				listner.onChangingTime(conversion(x));//拖动时返回字符时间
			}else{
				listner.onChangingTime("没有录像");//拖动时返回无录像提示
			}	
		}
	}

	// 秒变成格式化时间
	public String conversion(float s) {
		// Example: 3725 s gives 1, then 125 % 60 → 2 and 5, so "01:02:05". Fractions are truncated
		// and hours do not wrap, so 86400 gives "24:00:00".
		int huor = (int) (s / 3600);
		int minute = (int) (s % 3600 / 60);
		int second = (int) (s % 3600 % 60);
		String shour;
		if (huor < 10)
			shour = "0" + huor;
		else
			shour = huor + "";
		String sminute;
		if (minute < 10)
			sminute = "0" + minute;
		else
			sminute = minute + "";
		String ssecond;
		if (second < 10)
			ssecond = "0" + second;
		else
			ssecond = second + "";
		String time = shour + ":" + sminute + ":" + ssecond;
		return time;
	}

	// 判断当前时间是否有录像
	public Boolean isVideoTime(){
		// Bounds are inclusive and the full list is searched, not the clipped one. A null or empty
		// list gives false.
		float secondTime;
		if(timeFormat == TIME_DAY)
			secondTime = nowTime();
		else if(timeFormat == TIME_HOUR)
			secondTime = nowTime()+hourStartTime;
		else
			secondTime = nowTime()+minuteStartTime;
		
		if(videoTimeInfoslist!=null){
			for (int i = 0; i < videoTimeInfoslist.size(); i++) {
				if(secondTime>=videoTimeInfoslist.get(i).getNowstarttime()&&secondTime<=videoTimeInfoslist.get(i).getNowendtime()){
					return true;
				}
			}
		}
		return false;
	}
	public int getTimeFormat() {
		return timeFormat;
	}
	
	public float nowTime(){//滑块位置对应的秒数
		// Seconds from the axis start: absolute on the day scale, relative to the window start
		// otherwise. Example: x 539 on the hour scale gives (539 − 77) / 0.2567 ≈ 1800.
		return (circle.x-startTime)/secondPixel;
	}

	public void setTimeFormat(int mtimeFormat) {// 切换时间轴格式
		// This must be read before timeFormat changes, because nowTime() and the window start
		// still describe the old scale.
		if(timeFormat == TIME_DAY)
			nowTime = nowTime();
		else if(timeFormat == TIME_HOUR)
			nowTime = nowTime()+hourStartTime;
		else
			nowTime = nowTime()+minuteStartTime;
		timeFormat = mtimeFormat;
		// drawTimescale rebuilds the scale, the window and the clipped list around the stored
		// nowTime.
		drawTimescale();
		invalidate();
	}

	// 视频时间段
	public ArrayList<VideoTimeInfo> getVideoTimeInfoslist() {
		return videoTimeInfoslist;
	}
	public void setVideoTimeInfoslist(ArrayList<VideoTimeInfo> videoTimeInfoslist) {
		// Only the day view draws from this list directly. The clipped hour and minute lists are
		// rebuilt here by drawTimescale, keeping the slider where it is.
		this.videoTimeInfoslist = videoTimeInfoslist;
		if(timeFormat != TIME_DAY){
			float x = circle.x;
			drawTimescale();
			circle.x = x;
		}
		invalidate();
	}

	// 回调接口
	public interface OnChangeVideoTime {
		public void onChangingTime(String time);
		public void onChanged(String time);
	}

	public void setOnChangeVideoTime(OnChangeVideoTime listner) {
		this.listner = listner;
	}
	//滚动时间轴下的滑块
	public void moveSlider(boolean moveFlay, float x){		
		// Each call advances the slider by one second's worth of pixels before any jump is
		// applied.
		circle.x = circle.x+1*secondPixel;
		float nowtime1 = nowTime();
		float nowtime2 = nowTime()+minuteStartTime;
		if (moveFlay){//开始滚动
			int i;
			if (hourTimeInfoList != null && timeFormat == TIME_HOUR){		
				// Past the window end this returns without invalidate, so the one-second advance
				// is not redrawn until the next repaint.
				if(hourStartTime+nowtime1>hourEndTime)
					return;
				for (i = 0; i < hourTimeInfoList.size(); i++) {
					// Off a recording, the slider jumps to the first clipped hour segment that
					// starts after the current time, if one exists.
					if (!isVideoTime() && hourTimeInfoList.get(i).getHourStartTime() > hourStartTime+nowtime1) {
						circle.x = (hourTimeInfoList.get(i).getHourStartTime() - hourStartTime) * secondPixel + startTime;
						invalidate();
						break;
					}
				}
			}
			if (minuteTimeInfoList != null && timeFormat == TIME_MINUTE){
				if(minuteStartTime+nowtime1>=minuteEndTime)
					return;
				int l,k;
				int marrayleng = minuteTimeInfoList.size();
				int array = marrayleng - 1;
				boolean checkFlag = false;
				// First looks for a clipped minute segment containing the current absolute time.
				// With an empty list, array stays −1 and nothing moves.
				for(l=0 ; l<marrayleng ;l++){
					if(nowtime1+minuteStartTime >= minuteTimeInfoList.get(l).getMinutesStartTime() && nowtime1+minuteStartTime <= minuteTimeInfoList.get(l).getMinutesEndTime()){
						array = l;
						checkFlag = true;
						break;
					}
				}
				if(!checkFlag){
					// Otherwise it looks for the gap between segment k and k+1 that holds the
					// time, and selects k+1. If none is found, the last segment is selected.
					for (k =0; k< marrayleng; k++){
						if(k == marrayleng - 1)
							array = marrayleng -1;
						else{
							if(nowtime2 > minuteTimeInfoList.get(k).getMinutesEndTime() && nowtime2 < minuteTimeInfoList.get(k+1).getMinutesStartTime()){
								array = k + 1;
								break;
							}
						}
					}
				}
				// It jumps to the selected segment only when the time lies in the gap just before
				// that segment.
				if(array > 0){
					if(nowtime2 > minuteTimeInfoList.get(array-1).getMinutesEndTime() && nowtime1+minuteStartTime < minuteTimeInfoList.get(array).getMinutesStartTime()){
						// When the selected segment is the last one, no jump happens and the
						// method returns without repainting.
						if(array > marrayleng-2)
							return;
						circle.x = (minuteTimeInfoList.get(array).getMinutesStartTime() - minuteStartTime) * secondPixel + startTime;
					}
				}
			}
		}else{//停止滚动
			// When not scrolling, x is taken as seconds from the axis start and the slider is
			// placed there directly.
			circle.x = secondPixel * x + startTime;
		}		
		invalidate();
	}
	public int getIdTag() {
		return idTag;
	}
	public void setIdTag(int idTag) {
		this.idTag = idTag;
	}
}
