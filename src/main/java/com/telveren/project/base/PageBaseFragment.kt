/*
 * Abstract BaseFragment subclass that adds no members of its own.
 */
package com.telveren.project.base

abstract class PageBaseFragment:BaseFragment() {


}
