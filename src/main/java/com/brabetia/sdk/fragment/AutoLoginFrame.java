/*
 * Empty Fragment subclass that declares no members, so it adds no behavior of its own.
 */
package com.brabetia.sdk.fragment;

import android.support.v4.app.Fragment;

public class AutoLoginFrame extends Fragment{
      
}
