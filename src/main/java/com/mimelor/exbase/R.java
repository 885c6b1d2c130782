package com.mimelor.exbase;

// @Class R
// @Description res/raw中资源的ID常量
public final class R
{
	private R()
	{
	}

	public static final class raw
	{
		private raw()
		{
		}

		/*
		 * 对应res/raw目录中的文件
		 */
		public static final int client = 2131492864;
	}
}
