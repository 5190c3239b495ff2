/*
 * Debugging helpers. dialog() formats an Intent's action, categories, data and extras, logs the
 * text and shows it in an alert. Counters builds staged hit counters: triggers are grouped by
 * stage index, and each hit() runs the current stage's triggers against the count before
 * incrementing it. stage() switches to another group and resets the count to zero.
 */
package com.calravel.commons.android.dev;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.annimon.stream.Stream;
import com.annimon.stream.function.IntPredicate;
import com.calravel.commons.R;
import com.calravel.commons.lang.LangUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class Dev {

	public static void dialog(Context context, Intent intent) {
		StringBuilder buffer = new StringBuilder();
		if (intent == null) {
			buffer.append("null");
		} else {
			buffer.append(context.getString(R.string.dev_action)).append(intent.getAction()).append('\n');
			buffer.append(context.getString(R.string.dev_categories)).append(intent.getCategories()).append('\n');
			buffer.append(context.getString(R.string.dev_data)).append(intent.getData()).append('\n');
			buffer.append(context.getString(R.string.dev_extras)).append(extras(intent.getExtras())).append(')');
		}
		String dialogContents = buffer.toString();
		// The same title string also serves as the log tag.
		String dialogTitle = context.getString(R.string.dev_tag) + context.getClass().getSimpleName();
		Log.d(dialogTitle, dialogContents);
		new AlertDialog.Builder(context)
				.setTitle(dialogTitle)
				.setMessage(dialogContents)
				.show();
	}

	/**
	 * Renders every extra as "key:value;" and renders a null Bundle as "null".
	 */
	private static String extras(Bundle extras) {
		if (extras == null) {
			return "null";
		}
		StringBuilder buffer = new StringBuilder();
		for (String key : extras.keySet()) {
			buffer.append(key).append(':').append(extras.get(key)).append(";");
		}
		return buffer.toString();
	}


	public static class Counters {
		public static CounterBuilder newCounter() {
			return new CounterBuilder();
		}

		private static class Trigger {
			private final IntPredicate cond;
			private final Consumer<Counter> action;

			Trigger(IntPredicate cond, Consumer<Counter> action) {
				this.cond = cond;
				this.action = action;
			}

			void check(Counter counter) throws Exception {
				if (cond.test(counter.count())) {
					action.accept(counter);
				}
			}
		}

		public final static class CounterBuilder {
			private final ArrayList<List<Trigger>> allTriggers = new ArrayList<>();

			/**
			 * Grows the outer list until index stage exists: from empty, stage 2 runs i = 2, 1, 0
			 * and adds three lists. A negative stage makes get throw IndexOutOfBoundsException.
			 */
			public CounterBuilder addTrigger(int stage, IntPredicate cond, Consumer<Counter> action) {
				for (int i = stage - allTriggers.size(); i >= 0; --i) {
					allTriggers.add(new ArrayList<>());
				}
				allTriggers.get(stage).add(new Trigger(cond, action));
				return this;
			}

			public Counter build() {
				// The counter receives the builder's own list, so triggers added to this builder
				// later also reach it.
				return new Counter(allTriggers);
			}
		}

		public static class Counter {
			private volatile int stage = 0;
			private volatile int count = 0;
			private final ArrayList<List<Trigger>> triggers;

			Counter(ArrayList<List<Trigger>> triggers) {
				this.triggers = triggers;
			}

			/**
			 * Triggers see the count before this hit: right after stage(n), the first hit tests 0,
			 * so a trigger testing "== 2" fires on the third hit.
			 */
			public synchronized void hit() {
				try {
					updateTriggers();
				}
				finally {
					// Placed in finally so the hit is counted even when a trigger action throws.
					++count;
				}
			}

			public synchronized void stage(int stage) {
				this.stage = stage;
				this.count = 0;
			}

			private void updateTriggers() {
				currentStageTriggers()
						.forEach(this::tryTrigger);
			}

			private void tryTrigger(Trigger t) {
				try {
					t.check(this);
				} catch (Exception e) {
					// Trigger.check declares Exception because the Rx Consumer does, so the
					// exception is passed to LangUtils.throwUnchecked here.
					LangUtils.throwUnchecked(e);
				}
			}

			/**
			 * A stage with no registered triggers, or any index past the last, runs nothing.
			 */
			private Stream<Trigger> currentStageTriggers() {
				return stage >= triggers.size()
						? Stream.empty()
						: Stream.of(triggers.get(stage));
			}

			int count() {
				return count;
			}
		}
	}

}
