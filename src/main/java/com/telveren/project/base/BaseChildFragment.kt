package com.telveren.project.base

/**
 * A screen shown inside a BaseParentFragment's container.
 */
abstract class BaseChildFragment : BaseFragment()
