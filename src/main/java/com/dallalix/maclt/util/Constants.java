/*
 * Holds int codes grouped by the inline comments, with nothing computed from them. Some values
 * repeat under different names: CONST_1_H and CONST_1_T are both 1, and CONST_100 and CONST_100_Z
 * are both 100, so code that receives only the value cannot tell which name was meant.
 */
package com.dallalix.maclt.util;

public class Constants {
	
	/**
	 * CODE_101 through CODE_120 each hold the number in their name.
	 */
	public static final int CODE_101 = 101;
	public static final int CODE_102 = 102;
	public static final int CODE_103 = 103;
	public static final int CODE_104 = 104;
	public static final int CODE_105 = 105;
	public static final int CODE_106 = 106;
	public static final int CODE_107 = 107;
	public static final int CODE_108 = 108;
	public static final int CODE_109 = 109;
	public static final int CODE_110 = 110;
	public static final int CODE_111 = 111;
	public static final int CODE_112 = 112;
	public static final int CODE_113 = 113;
	public static final int CODE_114 = 114;
	public static final int CODE_115 = 115;
	public static final int CODE_116 = 116;
	public static final int CODE_117 = 117;
	public static final int CODE_118 = 118;
	public static final int CODE_119 = 119;
	public static final int CODE_120 = 120;
	
	//播放质量
	public static final int CONST_99999 = 99999;	//高清
	/**
	 * The quality codes run down from 99999 in steps of 11111, each a five-digit repeated digit.
	 */
	public static final int CONST_88888 = 88888;	//普清
	public static final int CONST_77777 = 77777;	//最清
	public static final int CONST_66666 = 66666;	//省流量
	public static final int CONST_55555 = 55555;	//流畅
	public static final int CONST_44444 = 44444;	//一般(卡顿)
	public static final int CONST_33333 = 33333;	//低(卡顿)
	
	public static final int CONST_1_H = 1;	//突发强制I帧
	
	public static final int CONST_40 = 40;	//设备不在线
	public static final int CONST_88 = 88;	//设备断线
	
	public static final int CONST_0 = 0;	//默认
	
	//音频
	public static final int CONST_10 = 10;	//8K
	public static final int CONST_11 = 11;	//22K
	public static final int CONST_12 = 12;	//44K
	public static final int CONST_30 = 30;	//不支持
	
	//优选
	public static final int CONST_50 = 50;	//默认优选

	//mNegotiateRtp(是否启用媒体协商)
	public static final int CONST_100 = 100; //启用
	
	//私有码流类型
	public static final int CONST_18210 = 18210; // PS实时流
	public static final int CONST_18209 = 18209; // ES实时流

	
	
	/**
	 * 	录像类型
	 */
	public static final int CONST_1_T = 1;
	/**
	 * Because CONST_1_T just above equals CONST_1_H, one switch cannot use both as case labels;
	 * the compiler rejects duplicate labels.
	 */
	public static final int CONST_2 = 2;
	public static final int CONST_3 = 3;
	public static final int CONST_4 = 4;
	public static final int CONST_7 = 7;
	public static final int CONST_8 = 8;
	
	
	//轮巡组
	public static final int CONST_100_Z = 100;
	
}
