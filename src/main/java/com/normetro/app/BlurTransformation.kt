package com.normetro.app

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * BlurTransformation - Transformación de blur para imágenes de fondo
 *
 * Convierte bitmaps de hardware a ARGB_8888 antes de aplicar el blur
 * y devuelve la imagen original si algo falla.
 */
class BlurTransformation(val context: Context) : BitmapTransformation() {

    override fun transform(
        pool: BitmapPool, 
        toTransform: Bitmap, 
        outWidth: Int, 
        outHeight: Int
    ): Bitmap {
        // Convertir bitmap de hardware si es necesario
        val bitmap = if (toTransform.config == Bitmap.Config.HARDWARE) {
            // RenderScript allocations cannot read HARDWARE bitmaps, so they are copied to mutable
            // ARGB_8888 first; if the copy fails (null), the image is returned unblurred.
            toTransform.copy(Bitmap.Config.ARGB_8888, true)
        } else {
            toTransform
        } ?: return toTransform

        return try {
            // Inicializar RenderScript
            val rs = RenderScript.create(context)
            
            // Crear Allocations
            val input = Allocation.createFromBitmap(rs, bitmap)
            // Output shares the input's type, so it has the same size and pixel format.
            val output = Allocation.createTyped(rs, input.type)
            
            // Configurar script de blur
            val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            // The intrinsic blur accepts radii up to 25 only.
            script.setRadius(25f) // Radio de blur máximo
            script.setInput(input)
            script.forEach(output)
            
            // Crear bitmap resultado
            val blurredBitmap = pool.get(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            // The pooled bitmap matches the source size, so copyTo fits exactly.
            output.copyTo(blurredBitmap)
            
            // Liberar recursos
            input.destroy()
            output.destroy()
            script.destroy()
            rs.destroy()
            
            // Reciclar la copia si se hizo una
            if (bitmap != toTransform) {
                bitmap.recycle()
            }

            blurredBitmap
        } catch (e: Exception) {
            e.printStackTrace() 
            // En caso de error, devolver original
            toTransform
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Change this key whenever the blur output changes, or cached results will be reused.
        messageDigest.update("blur_transformation_v2".toByteArray()) 
    }
}
