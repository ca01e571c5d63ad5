/*
 * Contact lookup source whose results are blocks of phone numbers and names grouped under a
 * prefix. Subclasses implement cancel, and results go back through the native onResult.
 */
package cz.dorvezo.libsoftphone;

import cz.dorvezo.ali.Pointer;

public abstract class AsyncContactSource extends Pointer {

	public static final class NumberBlock {

		public static final class NumberRecord {

			public final CanonizedPhoneNumber number;
			public final String name;

			public NumberRecord(final CanonizedPhoneNumber number, final String name)
			{
				super();
				this.number = number;
				this.name = name;
			}
		}

		public final String blockPrefix;
		/**
		 * Unlike the prefix, this is not final. The one-argument constructor leaves it null.
		 */
		public NumberRecord[] numbers;

		public NumberBlock(String blockPrefix)
		{
			this(blockPrefix, null);
		}

		public NumberBlock(String blockPrefix, NumberRecord[] numbers)
		{
			super();
			this.blockPrefix = blockPrefix;
			this.numbers = numbers;
		}

	}

	public abstract void cancel();

	public native void onResult(final NumberBlock[] rows);
}
