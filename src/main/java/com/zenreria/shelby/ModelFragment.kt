/*
 * An open base class for fragments that pass their layout resource to Fragment's constructor.
 */
package com.zenreria.shelby

import androidx.fragment.app.Fragment

open class ModelFragment(layoutId: Int) : Fragment(layoutId)
