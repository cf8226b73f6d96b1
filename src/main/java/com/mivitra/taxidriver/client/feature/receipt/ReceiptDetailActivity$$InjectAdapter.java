/*
 * Dagger binding that creates a ReceiptDetailActivity and fills its injected members. attach looks
 * up the bindings for ActionBar and for the supertype's members, and it must run before get or
 * injectMembers, which read those fields. get builds the activity and then injects it.
 * injectMembers sets actionBar and then passes the same object to the supertype binding, so the
 * base class's members are filled as well.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import dagger.internal.Binding;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;

public final class ReceiptDetailActivity$$InjectAdapter extends Binding<ReceiptDetailActivity> {
	private Binding<ActionBar> actionBar;
	private Binding<BaseDriverActivity> supertype;

	public ReceiptDetailActivity$$InjectAdapter() {
		super("com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity", false, ReceiptDetailActivity.class);
	}

	@Override
	public void attach(Linker linker) {
		actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", ReceiptDetailActivity.class, getClass().getClassLoader());
		// This binding is keyed on the members of core.app.DriverActivity. The last two flags
		// control how this lookup is linked.
		supertype = (Binding<BaseDriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", ReceiptDetailActivity.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> injectBindingSet, Set<Binding<?>> set1) {
		// Both bindings go into the second set because they are only needed to inject members, not
		// to construct the activity.
		set1.add(actionBar);
		set1.add(supertype);
	}

	@Override
	public ReceiptDetailActivity get() {
		ReceiptDetailActivity result = new ReceiptDetailActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ReceiptDetailActivity object) {
		object.actionBar = actionBar.get();
		supertype.injectMembers(object);
	}

}
