package com.priravio.webimage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Use a singleton factory to manage thread pool can avoid issues about start
 * too many threads
 * 以单例工厂模式来处理线程池，避免开启过多的线程类造成线程出现问题
 * 
 * 
 */
public class ThreadPoolFactory {

	/**
	 * The single instance is created when the class loads, so every caller shares one pool.
	 */
	private static ThreadPoolFactory ourInstance = new ThreadPoolFactory();

	public static ThreadPoolFactory getInstance() {
		return ourInstance;
	}

	/**
	 * 线程池
	 */
	private ExecutorService threadPool;

	/**
	 * 默认缓存线程池
	 */
	private ThreadPoolFactory(){
    threadPool = Executors.newCachedThreadPool();// 缓存线程池
	}

	public void execute(Runnable r) {
		// submit keeps any exception from r in a Future that is not kept, so a failing task stays
		// silent.
		threadPool.submit(r);
	}

}
