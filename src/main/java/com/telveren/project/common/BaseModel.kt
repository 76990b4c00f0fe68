/*
 * Marks types that can be list items; it declares no members.
 */
package com.telveren.project.common

interface BaseModel
