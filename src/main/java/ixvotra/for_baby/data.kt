/*
 * Mutable value holder pairing a name with integers id and image.
 */
package ixvotra.for_baby

data class data( var name:String , var id:Int , var image:Int )
