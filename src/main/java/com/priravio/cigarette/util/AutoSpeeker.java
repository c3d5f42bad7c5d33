/*
 * Speaks digits and money amounts by playing preloaded SoundPool clips one at a time, blocking the
 * calling thread with a sleep after each clip. playMoney splits an amount into 亿, 万 and 个 groups
 * of four digits with analytic, plus two fraction digits. readByString and readByStringLenghtTwo
 * turn those into soundMap keys, which soundPlay plays. playNum reads a string character by
 * character and stops early once the com.play.now broadcast sets playNew. soundPool and soundMap
 * are static, so all instances share them, and each constructor rebuilds them.
 */
package com.priravio.cigarette.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.priravio.cigarette.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoSpeeker {
	private static SoundPool soundPool;
	/**
	 * Keys 0 to 31 are the IDs that every play call in the class uses; 0 to 9 are the digit clips
	 * and 10 to 18 are R.raw.dian through R.raw.fen.
	 */
	private static HashMap<Integer, Integer> soundMap;
	private Context activity;
	private boolean playNew = false;// 全局变量，翻译用的是是否有新的翻译来了 true就是有
	private boolean broRegistered = false; // whether playNum has registered nowPlay

	int playId = -1;
	/**
	 * Gets the stream ID of every clip played through soundPlay and playMoney; playCustomViceo
	 * logs the whole list.
	 */
	List speeklist = new ArrayList();
	// 需要停止播放的播放编号数组
	Integer[] stopId = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
			15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30 };

	/**
	 * Instantiates a new auto speeker.
	 * 
	 * @param activity
	 *            the activity
	 */
	public AutoSpeeker(Context activity) {
		this.activity = activity;
		// Loads every clip right away and replaces the pool and map that any other instance was
		// using.
		initSoundMap();
	}

	/**
	 * 释放声音资源.
	 */
	public void release() {
		if (soundPool != null) {
			// Setting playNew makes a playNum loop running on another thread stop before its next
			// character.
			playNew = true;
			// Only a receiver that playNum registered is unregistered: unregistering one that was
			// never registered throws IllegalArgumentException.
			if (broRegistered) {
				activity.unregisterReceiver(nowPlay);
				broRegistered = false;
			}
			soundPool.release();
		}
	}

	/**
	 * playNum calls this at the start of each run; release unregisters the receiver only when
	 * broRegistered is set.
	 */
	private void initBro() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.play.now");
		filter.setPriority(Integer.MAX_VALUE);
		activity.registerReceiver(nowPlay, filter);
		broRegistered = true;
	}

	/**
	 * Inits the sound map.
	 * 
	 */
	public void initSoundMap() {
		// Up to 50 streams at once. load returns a sound ID at once while decoding goes on in the
		// background, so clips played right after construction may not sound yet.
		soundPool = new SoundPool(50, AudioManager.STREAM_SYSTEM, 5);// 同时播放50
		soundMap = new HashMap<Integer, Integer>();
		soundMap.put(0, soundPool.load(activity, R.raw.zero, 1));
		soundMap.put(1, soundPool.load(activity, R.raw.one, 1));
		soundMap.put(2, soundPool.load(activity, R.raw.two, 1));
		soundMap.put(3, soundPool.load(activity, R.raw.three, 1));
		soundMap.put(4, soundPool.load(activity, R.raw.four, 1));
		soundMap.put(5, soundPool.load(activity, R.raw.five, 1));
		soundMap.put(6, soundPool.load(activity, R.raw.six, 1));
		soundMap.put(7, soundPool.load(activity, R.raw.seven, 1));
		soundMap.put(8, soundPool.load(activity, R.raw.eight, 1));
		soundMap.put(9, soundPool.load(activity, R.raw.nine, 1));
		soundMap.put(10, soundPool.load(activity, R.raw.dian, 1));
		soundMap.put(11, soundPool.load(activity, R.raw.shi, 1));
		soundMap.put(12, soundPool.load(activity, R.raw.bai, 1));
		soundMap.put(13, soundPool.load(activity, R.raw.qian, 1));
		soundMap.put(14, soundPool.load(activity, R.raw.wan, 1));
		soundMap.put(15, soundPool.load(activity, R.raw.yyi, 1));
		soundMap.put(16, soundPool.load(activity, R.raw.yuan, 1));
		soundMap.put(17, soundPool.load(activity, R.raw.jiao, 1));
		soundMap.put(18, soundPool.load(activity, R.raw.fen, 1));
		soundMap.put(19, soundPool.load(activity, R.raw.dianjiqueren, 1));
		soundMap.put(20, soundPool.load(activity, R.raw.heji, 1));
		soundMap.put(21, soundPool.load(activity, R.raw.ninbencidingdang, 1));
		soundMap.put(22, soundPool.load(activity, R.raw.qingkong, 1));
		soundMap.put(23, soundPool.load(activity, R.raw.qingkongall, 1));
		soundMap.put(24, soundPool.load(activity, R.raw.tiao, 1));
		soundMap.put(25, soundPool.load(activity, R.raw.tijiao, 1));
		soundMap.put(26, soundPool.load(activity, R.raw.tuichu, 1));
		soundMap.put(27, soundPool.load(activity, R.raw.zhongyanpin, 1));
		soundMap.put(28, soundPool.load(activity, R.raw.zongji, 1));
		soundMap.put(29, soundPool.load(activity, R.raw.has_new_msg, 1));
		soundMap.put(30, soundPool.load(activity, R.raw.xiexie, 1));
		soundMap.put(31, soundPool.load(activity, R.raw.yan_chao_com, 1));
	}

	/**
	 * Only flags the interruption; playNum does the stopping the next time it checks playNew.
	 */
	private BroadcastReceiver nowPlay = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			playNew = true; // 当翻译 有新信息时，true
		}
	};

	/**
	 * 设置播放 几
	 * 
	 * @param name
	 *            十几的百几的 只只有整数
	 */
	public int playNum(String name) {
		// The receiver is registered before playNew is cleared, so only a broadcast that arrives
		// after this point cuts the run short.
		initBro();
		playNew = false;
		int fristPos = 0;// 第一个数的坐标
		int nameSize = name.length();
		for (int i = fristPos; i < nameSize; i++) {
			// Checked before each character. Example: for "123", a broadcast during the sleep
			// after 2 means 1 and 2 play, then the pool is released and 0 is returned.
			if (!playNew) {
				// 截取字符，播放！
				String numStr = name.substring(i, i + 1);
				// play maps only digits and the dot to clips; other characters play nothing but
				// still cost the 500 ms pause.
				play(numStr);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				soundPool.release();
				Intent playVoiceIntent = new Intent();
				playVoiceIntent.setAction("play.voice.over");
				activity.sendBroadcast(playVoiceIntent);
				return 0;
			}

		}
		// A full run broadcasts the same play.voice.over as an interrupted one, but returns the
		// character count instead of 0.
		Intent playVoiceIntent = new Intent();
		playVoiceIntent.setAction("play.voice.over");
		activity.sendBroadcast(playVoiceIntent);
		return nameSize;
	}

	/**
	 * 判断4位数是整数 2.分
	 * 
	 * @param move
	 * @return
	 */
	private ArrayList<String> readByStringLenghtTwo(boolean gefalg, String move) {
		// move must be two characters, which playMoney ensures. 17 follows the tenths digit and 18
		// the hundredths. Examples: "25" gives 2 17 5 18, "50" gives 5 17, and "05" gives 5 18,
		// with a 0 in front only when gefalg is set, so 12.05 gets its ling and 0.05 does not.
		ArrayList<String> playmsarray = new ArrayList<String>();

		if (countNumByString(move, "0") == 0) {
			playmsarray.add(move.substring(0, 1));
			playmsarray.add("17"); // jiao
			playmsarray.add(move.substring(1, 2));
			playmsarray.add("18");// fen
		} else if (countNumByString(move, "0") == 1) {
			int fristPos = move.indexOf("0");
			if (fristPos == 0) {
				if (gefalg) {
					playmsarray.add("0"); // ling
				}
				playmsarray.add(move.substring(1, 2));
				playmsarray.add("18");// fen
			} else if (fristPos == 1) {
				playmsarray.add(move.substring(0, 1));
				playmsarray.add("17"); // jiao
			}
		} else if (countNumByString(move, "0") == 2) {
			playmsarray.add(move.substring(0, 1));
			playmsarray.add("17"); // jiao
			playmsarray.add(move.substring(1, 2));
			playmsarray.add("18");// fen
		}
		return playmsarray;
	}

	/**
	 * 宠播i
	 * 
	 * @param str
	 *            某个数
	 * @param falg
	 *            true代表元字 false代表不念元
	 */
	public void playMoney(String str, boolean falg) {
		// readarray holds the 亿, 万 and 个 groups and, when there is a dot, a fourth entry with two
		// fraction digits. falg only controls the yuan after a nonzero integer part. Every
		// character except the dots must be a digit, since the keys go through Integer.parseInt.
		// Example: "12" becomes 0000, 0000, 0012 and plays 1 shi 2 yuan: four clips with a 500 ms
		// sleep after each, so about two seconds of blocking.
		boolean yiflag = false;// 有没有亿位
		boolean wanflag = false;// 有没有萬位
		boolean has_dian = false;// 有没有小数点
		boolean has_dian_zhengshu = false;// 小数点前的是不是整数
		boolean has_dian_xiaoshu = false;// 小数点后是不是整数

		ArrayList<String> readarray = new ArrayList<String>();
		ArrayList<String> playmsarray = new ArrayList<String>();

		// readarray只有yi wan ge number

		int sixPlace = str.indexOf(".");

		if (sixPlace != -1) {// 有小数点
			has_dian = true;
			boolean firstPlace = true;
			// 切割小数点
			sixPlace = str.lastIndexOf(".");
			// A leading dot leaves firstPlace true and no integer part. With two or more dots, the
			// integer part is the text between the last two dots, so "1.25.50" reads 25 and 50.
			if (sixPlace != 0) {
				firstPlace = false;
				String shuzu = str.substring(0, sixPlace);
				// 当有第二个小数点时
				int six = shuzu.lastIndexOf(".");
				if (six != -1) {

					String shuzu1 = str.substring(six + 1, sixPlace);
					// 小数点前有没有小数
					// 小数点前为整数
					if (shuzu1.equals("0") || shuzu1.equals("00")
							|| shuzu1.equals("000") || shuzu1.equals("0000")) {
						has_dian_zhengshu = true;

					}

					readarray = analytic(shuzu1);
				} else {

					shuzu = str.substring(0, sixPlace);
					// has_dian_zhengshu, which later selects the all-zero reading, is set only by
					// an integer part written as one to four zeros; "00000" does not set it.
					if (shuzu.equals("0") || shuzu.equals("00")
							|| shuzu.equals("000") || shuzu.equals("0000")) {
						has_dian_zhengshu = true;
					}
					readarray = analytic(shuzu);

				}
			}

			// The fraction becomes exactly two digits by padding or cutting, never by rounding: ""
			// gives 00, "5" gives 50 and "456" gives 45.
			String sixNum = str.substring(sixPlace + 1, str.length());
			if (sixNum.equals("")) {
				sixNum = "00";
			} else {
				if (sixNum.length() < 2) {
					sixNum += "0";
				} else {
					sixNum = sixNum.substring(0, 2);
				}
			}
			if (sixNum.equals("00")) {
				has_dian_xiaoshu = true;
			}
			// 小数点在最前面时，整数部分全部为零
			if (firstPlace) {
				// Only a leading dot gets here with readarray never filled. The three zero groups
				// keep get(0) to get(3) valid, so ".5" reads just 5 jiao.
				readarray.clear();
				readarray.add("0000");
				readarray.add("0000");
				readarray.add("0000");
			}
			readarray.add(sixNum);
		} else {// 没有小数点
			readarray = analytic(str);
		}

		// 分开薪亿 万 个 读
		playmsarray = readByString(readarray.get(0)); // 亿位字符转数字

		// Example with falg true: "100000123" pads to 0001 0000 0123 and plays 1 yi ling 1 bai 2
		// shi 3 yuan. The 万 block below plays nothing for 0000, because readByString returns an
		// empty list for it.
		if (!"0000".equals(readarray.get(0))) { // 验证亿位有没有数字
			yiflag = true; // 亿位有值时
			for (int i = 0; i < playmsarray.size(); i++) {
				soundPlay(Integer.parseInt(playmsarray.get(i)));
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 2.亿字
			playId = soundPool.play(
					soundMap.get(15).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
			speeklist.add(playId);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// 零 follows 亿 only when what follows is not all zeros and starts with a zero: a wan
			// group such as 0123, or no wan group and a ge group.
			if (readarray.get(1).indexOf("0") == 0
					&& !"00000000".equals(readarray.get(1) + readarray.get(2))) {
				soundPlay(0);// 3.零
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		playmsarray = readByString(readarray.get(1));
		if (!"0000".equals(readarray.get(1))) {// 验证萬位有没有值
			wanflag = true;
			for (int i = 0; i < playmsarray.size(); i++) {
				soundPlay(Integer.parseInt(playmsarray.get(i)));
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 2.萬字
			playId = soundPool.play(
					soundMap.get(14).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
			speeklist.add(playId);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// 零 follows 万 only when the ge group is not all zeros and starts with a zero.
			if (!"0000".equals(readarray.get(2))
					&& readarray.get(2).indexOf("0") == 0) {
				soundPlay(0);// 3.零
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		boolean geflag = false; // 个位有没有值
		playmsarray = readByString(readarray.get(2));
		for (int i = 0; i < playmsarray.size(); i++) {
			geflag = true;
			soundPlay(Integer.parseInt(playmsarray.get(i)));
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 播报是否播报 元位 2为true 3为 不播 当个位没有数字 不播元
		if ((yiflag || wanflag || geflag) && falg) {
			// 要播元
			playId = soundPool.play(
					soundMap.get(16).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
			speeklist.add(playId);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		
		// No dot and all groups zero, as for "0" or "000", plays 0 yuan, and it does so even when
		// falg is false.
		if (!has_dian) {  //如果没有小数点，
			if(!yiflag&&!wanflag&&!geflag)  //亿，万，个都没有数字的时候，播报‘0’
			{
				soundPlay(0);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				playId = soundPool.play(
						soundMap.get(16).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
				speeklist.add(playId);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
			}
		}

		// "0.00" and "0." play 0 yuan 0 jiao 0 fen. Any other amount with a dot adds only a
		// nonzero fraction after whatever the integer groups already played.
		if (has_dian) {
			if (has_dian_zhengshu && has_dian_xiaoshu)// 如果小数点前为整数，小数点后也是整数
			{
				soundPlay(0);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				playId = soundPool.play(
						soundMap.get(16).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
				speeklist.add(playId);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				soundPlay(0);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				playId = soundPool.play(
						soundMap.get(17).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
				speeklist.add(playId);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				soundPlay(0);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				playId = soundPool.play(
						soundMap.get(18).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
				speeklist.add(playId);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} else {
				// 小数点后有没有数字
				if (!"00".equals(readarray.get(3))) {
					playmsarray = readByStringLenghtTwo(geflag,
							readarray.get(3));
					for (int i = 0; i < playmsarray.size(); i++) {
						soundPlay(Integer.parseInt(playmsarray.get(i)));
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			}

		}
	}

	/**
	 * 计算字符串中出现xx次 返回出现的次数
	 * 
	 * @param str
	 * @param move
	 * @return
	 */
	private int countNumByString(String str, String move) {
		// Each match deletes one character before searching again, so move has to be a single
		// character, as in every call here. Example: "1005" with "0" gives 2.
		int coutnum = 0;
		int numPlace = str.indexOf(move);
		while (numPlace != -1) {
			coutnum++;
			if (numPlace == 0) {
				str = str.substring(1, str.length());
			} else if (numPlace == str.length() - 1) {
				str = str.substring(0, str.length() - 1);
			} else {
				str = str.substring(0, numPlace)
						+ str.substring(numPlace + 1, str.length());
			}
			numPlace = str.indexOf(move);
		}
		return coutnum;
	}

	/**
	 * 判断4位数是整数 1.千 2.百 3.十 4.个 以及整数单位
	 * 
	 * @param str
	 * @return
	 */
	private ArrayList<String> readByString(String str) {
		// Expects four digits, as analytic produces. Each nonzero digit is followed by 13, 12 or
		// 11 for the thousands, hundreds or tens place; an inner zero stays as key 0, and leading
		// and trailing zeros are dropped. Examples: 4567 gives 4 13 5 12 6 11 7, 1005 gives 1 13 0
		// 5, and 0000 matches no branch and gives an empty list.
		ArrayList<String> playmsarray = new ArrayList<String>();
		if (countNumByString(str, "0") == 3) { // 这儿注意了 都是对 str进行修改
			int fristPos = str.indexOf("0");
			int twoPos = str.lastIndexOf("0");
			// With three zeros, the one nonzero digit decides the unit: 0050 gives 5 11, 0500
			// gives 5 12, 0005 gives 5 and 5000 gives 5 13.
			if (fristPos == 0 && twoPos == 3) {
				String ssss = str.substring(1, 4);
				fristPos = ssss.indexOf("0");
				twoPos = ssss.lastIndexOf("0");
				if (fristPos == 0 && twoPos == 2) {
					playmsarray.add(str.substring(2, 3));
					playmsarray.add("11");// shi
				} else {
					playmsarray.add(str.substring(1, 2));
					playmsarray.add("12");// bai
				}
			} else if (fristPos == 0 && twoPos == 2) {
				playmsarray.add(str.substring(3, 4));
			} else if (fristPos == 1 && twoPos == 3) {
				playmsarray.add(str.substring(0, 1));
				playmsarray.add("13");// qian

			}
		}

		else if (countNumByString(str, "0") == 2) {
			int fristPos = str.indexOf("0");
			int twoPos = str.lastIndexOf("0");
			if (fristPos == 0 && twoPos == 1) {// 有两个零
				playmsarray.add(str.substring(2, 3));
				playmsarray.add("11");// shi

				playmsarray.add(str.substring(3, 4));

			} else if (fristPos == 0 && twoPos == 2) {// 有两个零

				playmsarray.add(str.substring(1, 2));
				playmsarray.add("12");// bai

				playmsarray.add(str.substring(2, 3));
				playmsarray.add(str.substring(3, 4));

			} else if (fristPos == 0 && twoPos == 3) {// 有两个零

				playmsarray.add(str.substring(1, 2));
				playmsarray.add("12");// bai

				playmsarray.add(str.substring(2, 3));

				playmsarray.add("11");// shi

			} else if (fristPos == 1 && twoPos == 2) {// 有两个零
				playmsarray.add(str.substring(0, 1));
				playmsarray.add("13");// qian

				playmsarray.add(str.substring(1, 2));

				playmsarray.add(str.substring(3, 4));

			} else if (fristPos == 1 && twoPos == 3) {// 有两个零
				playmsarray.add(str.substring(0, 1));
				playmsarray.add("13");// qian

				playmsarray.add(str.substring(1, 2));
				playmsarray.add(str.substring(2, 3));

				playmsarray.add("11");// shi
			} else if (fristPos == 2 && twoPos == 3) {// 有两个零
				playmsarray.add(str.substring(0, 1));
				playmsarray.add("13");// qian

				playmsarray.add(str.substring(1, 2));
				playmsarray.add("12");
			}
		} else if (countNumByString(str, "0") == 1) {
			int fristPos = str.indexOf("0");
			if (fristPos == 0) {// 有一个零

				playmsarray.add(str.substring(1, 2));
				playmsarray.add("12");// bai

				playmsarray.add(str.substring(2, 3));

				playmsarray.add("11");// shi

				playmsarray.add(str.substring(3, 4));

			} else if (fristPos == 1) {// 有一个零
				playmsarray.add(str.substring(0, 1));
				playmsarray.add("13");// qian

				playmsarray.add(str.substring(1, 2));

				playmsarray.add(str.substring(2, 3));

				playmsarray.add("11");// shi

				playmsarray.add(str.substring(3, 4));

			}

			else if (fristPos == 2) {// 有一个零
				playmsarray.add(str.substring(0, 1));
				playmsarray.add("13");// qian

				playmsarray.add(str.substring(1, 2));
				playmsarray.add("12");// bai

				playmsarray.add(str.substring(2, 3));

				playmsarray.add(str.substring(3, 4));

			}

			else if (fristPos == 3) {// 有一个零
				playmsarray.add(str.substring(0, 1));
				playmsarray.add("13");// qian

				playmsarray.add(str.substring(1, 2));
				playmsarray.add("12");// bai

				playmsarray.add(str.substring(2, 3));
				playmsarray.add("11");
			}
		} else if (countNumByString(str, "0") == 0) {// 四个都不为零
			playmsarray.add(str.substring(0, 1));
			playmsarray.add("13");// qian
			playmsarray.add(str.substring(1, 2));
			playmsarray.add("12");
			playmsarray.add(str.substring(2, 3));
			playmsarray.add("11");
			playmsarray.add(str.substring(3, 4));
		}
		return playmsarray;
	}

	/**
	 * 解析字符串,返回亿、万、个三段各4位的整数 不足12位时
	 * 则在前面补0成12位(例如:1234567变为000001234567)，超过12位时取最后12位
	 * 
	 * @param str
	 * @return
	 */
	private ArrayList<String> analytic(String str) {
		// Always returns three strings of four characters in the order 亿, 万, 个; readByString and
		// playMoney's get(0) to get(2) depend on that.
		ArrayList<String> arbantu = new ArrayList<String>();

		String str1 = "";
		String str2 = "";
		String str3 = "";
		int leng = str.length();
		if (leng < 12) { // 当位数少于12位 补零
			for (int i = 0; i < 12 - leng; i++) {
				str1 += "0";
			}
			str1 += str;
		} else { // 当位数大于12位 直接切割最后12位
			str1 = str.substring(str.length() - 12, str.length());
		}
		str2 = str1.substring(0, 4);
		str3 = str1.substring(4, 8);
		str1 = str1.substring(8, 12);

		arbantu.add(str2);
		arbantu.add(str3);
		arbantu.add(str1);
		return arbantu;
	}

	/**
	 * 根据名称读声音.
	 * 
	 * @param name
	 *            名字
	 */
	public void play(String name) {
		// Only the single characters 0 to 9 and the dot make a sound; anything else, including
		// longer strings, plays nothing.
		if (name.equals("0")) {
			soundPlay(0);
		} else if (name.equals("1")) {
			soundPlay(1);
		} else if (name.equals("2")) {
			soundPlay(2);
		} else if (name.equals("3")) {
			soundPlay(3);
		} else if (name.equals("4")) {
			soundPlay(4);
		} else if (name.equals("5")) {
			soundPlay(5);
		} else if (name.equals("6")) {
			soundPlay(6);
		} else if (name.equals("7")) {
			soundPlay(7);
		} else if (name.equals("8")) {
			soundPlay(8);
		} else if (name.equals("9")) {
			soundPlay(9);
		} else if (name.equals(".")) {
			soundPlay(10);
		}
	}

	/**
	 * Sound play.
	 * 
	 * @param num
	 *            the id
	 */
	public void soundPlay(int num) {
		// Plays at full volume on both channels, with priority 0, no loop and normal rate. num
		// must be a key from 0 to 31; for any other key, get returns null and intValue throws
		// NullPointerException.
		playId = soundPool.play(
				soundMap.get(num).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
		speeklist.add(playId);
	}

	/**
	 * Sound pause.
	 * 
	 * @param num
	 *            the id
	 */
	@SuppressWarnings("unused")
	private void soundPause(int num) {
		soundPool.pause(num);
	}

	/**
	 * Sound stop.
	 * 
	 * @param num
	 *            the id
	 */
	public void soundStop(int num) {
		Log.v("tag", playId + "======playId");
		// Pauses and then stops each stream ID in stopId, 1 to 30; playId is only logged.
		for (int i = 0; i < stopId.length; i++) {
			soundPool.pause(stopId[i]);
			soundPool.stop(stopId[i]);
		}
	}

	public static void clearCash() {
		// Drops the static references without calling release; playback on any instance hits null
		// until initSoundMap runs again, as each constructor does.
		if (soundPool != null) {
			soundPool = null;
		}
		if (soundMap != null) {
			soundMap = null;
		}
	}

	/**
	 * 每项结构: 头+播报时间+类型内容 第一个+与最后一个+之间为播报后的等待时间(毫秒)，
	 * 最后一个+之后为播报内容。 类型 YY 播报编号对应的声音，SZ 播报数字，JE 播报金额+元
	 * 
	 * @param strr
	 */
	public void playCustomViceo(ArrayList<String> strr) {
		String SleepTime;
		int start;
		int last;
		// Example: "YY+800+29" gives SleepTime 800 and se 29, plays key 29 and waits 800 ms.
		// "JE+500+12.05" speaks the amount with yuan and then waits 500 ms more. The type may
		// appear anywhere in the item and is checked in the order YY, SZ, JE. An item with fewer
		// than two + signs makes substring throw StringIndexOutOfBoundsException.
		for (int i = 0; i < strr.size(); i++) {
			start = strr.get(i).indexOf("+");// 第一个+位置
			last = strr.get(i).lastIndexOf("+");// 最后一个+位置

			SleepTime = strr.get(i).substring(start + 1, last);
			String se = strr.get(i).substring(last + 1, strr.get(i).length());

			if (strr.get(i).indexOf("YY") != -1) {
				// 播报对应编号的声音
				soundPlay(Integer.parseInt(se));

			} else if (strr.get(i).indexOf("SZ") != -1) {
				// 播报数字
				playMoney(se, false);
			} else if (strr.get(i).indexOf("JE") != -1) {
				// 播报金额
				playMoney(se, true);
			}

			try {
				Thread.sleep(Integer.parseInt(SleepTime));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Logs all stream IDs collected in speeklist so far, then broadcasts
		// play.voice.over.in.ordre once the whole sequence has played.
		StringBuffer strss = new StringBuffer();
		for (int d = 0; d < speeklist.size(); d++) {
			strss.append(speeklist.get(d) + ",");
		}
		Log.v("tag", "tt:" + strss);

		Intent playVoiceIntent = new Intent();
		playVoiceIntent.setAction("play.voice.over.in.ordre");
		activity.sendBroadcast(playVoiceIntent);
	}

	public void playHasNewMsg() {

		// Plays keys 31, 29 and 30, with pauses of 1000, 800, 3000 and 1000 ms around them (about
		// 5.8 seconds of blocking). It then releases the shared pool, so playing again needs
		// initSoundMap.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 播报有新消息,感谢您的使用
		soundPlay(31);
		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		soundPlay(29);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		soundPlay(30);

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		soundPool.release();
	}

	private void sleep() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
