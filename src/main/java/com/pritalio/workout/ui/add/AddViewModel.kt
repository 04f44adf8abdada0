package com.pritalio.workout.ui.add

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritalio.workout.Graph
import com.pritalio.workout.data.userMessage
import com.pritalio.workout.shared.Exercise
import com.pritalio.workout.shared.Metric
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

/**
 * Kayıt akışının durumu: egzersiz, seçili gün ve birleşik giriş (tekrar/saniye/mesafe).
 * Birim dönüşümü (mesafe → metre, dakika+saniye → toplam saniye) burada.
 */
class AddViewModel : ViewModel() {
  var exercise by mutableStateOf(Exercise.PUSHUP)
    private set

  var date by mutableStateOf(LocalDate.now())
  var mainInput by mutableStateOf("")
  var secondsInput by mutableStateOf("")
  val pending = mutableStateListOf<Long>()

  var saving by mutableStateOf(false)
    private set

  var error by mutableStateOf<String?>(null)
    private set

  /** Egzersiz değişirse giriş kutuları ve daha önce eklenmiş seriler sıfırlanır. */
  fun selectExercise(value: Exercise) {
    // Choosing the same exercise again keeps the pending sets and typed input.
    if (value == exercise) return
    exercise = value
    pending.clear()
    mainInput = ""
    secondsInput = ""
    error = null
  }

  /** Girişin birim dönüşümlü değeri; geçersiz ya da izin verilen aralık dışındaysa null. */
  fun getInputValue(): Long? {
    val value = when (exercise.metric) {
      Metric.REPS -> mainInput.trim().toLongOrNull()
      Metric.SECONDS -> {
        // An empty box counts as zero, so an empty minute box with 45 seconds gives 45. Seconds
        // above 59 are kept, so 1 minute and 90 seconds gives 150.
        val minutes = mainInput.trim().ifEmpty { "0" }.toLongOrNull()
        val seconds = secondsInput.trim().ifEmpty { "0" }.toLongOrNull()
        if (minutes != null && seconds != null) minutes * 60 + seconds else null
      }
      Metric.METERS -> {
        // km → metre; "1,5" ve "1.5" ikisi de kabul.
        mainInput.trim().replace(',', '.').toDoubleOrNull()?.let { (it * 1000.0).roundToLong() }
      }
    }
    // Zero, negative and too-large values all become null, so callers only need to check for null.
    return value?.takeIf { it in 1..exercise.metric.maxValue }
  }

  /** Girilen değeri listeye ekler, kutuları temizler. Geçersiz değerde false döner. */
  fun addSet(): Boolean {
    val value = getInputValue() ?: return false
    pending += value
    mainInput = ""
    secondsInput = ""
    return true
  }

  /** Kaydedilecek tüm değerler: bekleyen seriler + varsa mevcut giriş. */
  private fun valuesToSave(): List<Long> = pending.toList() + listOfNotNull(getInputValue())

  val canSave: Boolean
    get() = !saving && valuesToSave().isNotEmpty()

  /** @param onSaved kayıt başarılıysa çağrılır. */
  fun save(onSaved: () -> Unit) {
    val values = valuesToSave()
    // Nothing to save, or a save already running: the call does nothing.
    if (values.isEmpty() || saving) return
    viewModelScope.launch {
      saving = true
      error = null
      try {
        Graph.api.addSets(exercise, date, values)
        // Runs only if addSets returns without throwing. The pending list is not cleared here.
        onSaved()
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        error = e.userMessage()
      } finally {
        saving = false
      }
    }
  }
}
