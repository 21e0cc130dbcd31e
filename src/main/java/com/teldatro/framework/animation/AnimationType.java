package com.teldatro.framework.animation;

/**
 * AnimationHelper 可播放的动画
 */
public enum AnimationType {
	/** 从父布局底部滑入 */
	SlideInUp,
	/** 从上方滑入 */
	SlideInDown,
	/** 向上滑出 */
	SlideOutUp,
	/** 向父布局底部滑出 */
	SlideOutDown,
	/** 缩放加左右摇摆，提醒注意 */
	Tada
}
