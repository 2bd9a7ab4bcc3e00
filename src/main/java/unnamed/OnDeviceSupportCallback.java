/*
 * Handles the speech recognizer's report on on-device recognition support for its owning
 * FileRenderer. On a support result it picks the installed language closest to the owner's
 * languageTag and starts listening in that language. It then launches a coroutine over the file
 * descriptor and stores its Job in the owner's recognitionJob. An error callback, the lack of any
 * usable language or a failure while starting all report UNAVAILABLE to the owner instead. Nothing
 * happens if the owner has already stopped.
 */
package unnamed;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionSupport;
import android.speech.RecognitionSupportCallback;
import android.speech.SpeechRecognizer;

import java.util.List;
import java.util.Locale;

public final class OnDeviceSupportCallback implements RecognitionSupportCallback {
    public final FileRenderer owner;
    public final SpeechRecognizer recognizer;
    public final Intent intent;
    public final ParcelFileDescriptor pfd;

    public OnDeviceSupportCallback(FileRenderer fileRenderer, SpeechRecognizer speechRecognizer, Intent intent, ParcelFileDescriptor parcelFileDescriptor) {
        this.owner = fileRenderer;
        this.recognizer = speechRecognizer;
        this.intent = intent;
        this.pfd = parcelFileDescriptor;
    }

    @Override
    public final void onError(int i) {
        LogTree authRequest = Logger4.logger;
        Integer numValueOf = Integer.valueOf(i);
        authRequest.d("Voice memo recognition support unavailable: %d", new Object[]{numValueOf});
        ErrorOutcome errorOutcome = ErrorOutcome.UNAVAILABLE;
        FileRenderer fileRenderer = this.owner;
        fileRenderer.reportOutcome(errorOutcome);
    }

    @Override
    public final void onSupportResult(RecognitionSupport recognitionSupport) {
        ErrorOutcome errorOutcome = ErrorOutcome.UNAVAILABLE;
        recognitionSupport.getClass();
        // Ignores a result that arrives after the owner stopped, so listening is never started for
        // a stopped renderer.
        if (this.owner.stopped) {
            return;
        }
        String str = this.owner.languageTag;
        List<String> installedOnDeviceLanguages = recognitionSupport.getInstalledOnDeviceLanguages();
        installedOnDeviceLanguages.getClass();
        Locale localeForLanguageTag = Locale.forLanguageTag(str);
        // The installed language list goes through ModeMapper and then two LocaleFilter stages
        // keyed to the requested locale, giving a lazy sequence of candidate Locales.
        InstalledLanguages installedLanguages = new InstalledLanguages(installedOnDeviceLanguages, 1);
        ModeMapper modeMapper = new ModeMapper(2);
        SourceCombiner sourceCombiner = new SourceCombiner(installedLanguages, modeMapper);
        LocaleFilter localeFilter = new LocaleFilter(localeForLanguageTag, 0);
        FilterSequence filterSequence = new FilterSequence(sourceCombiner, true, localeFilter);
        LocaleFilter localeFilter2 = new LocaleFilter(localeForLanguageTag, 1);
        FilterSequence filterSequence2 = new FilterSequence(filterSequence, true, localeFilter2);
        Object objNext = null;
        SequenceIterator sequenceIterator = new SequenceIterator(filterSequence2);
        // Picks the installed locale that matches the requested one most closely.
        if (sequenceIterator.hasNext()) {
            objNext = sequenceIterator.next();
            if (sequenceIterator.hasNext()) {
                Locale locale = (Locale) objNext;
                // Scores are 4 for an exact match, 3 for the same country, 2 for a locale with a
                // script, 1 for no country, and 0 otherwise. Only a strictly higher score replaces
                // the current pick, so ties keep the earlier candidate. Requesting en-GB from
                // en-US and en-GB scores them 0 and 4, so en-GB wins.
                int i = ObjectUtils.equal(locale, localeForLanguageTag) ? 4 : ObjectUtils.equal(locale.getCountry(), localeForLanguageTag.getCountry()) ? 3 : locale.getScript().length() > 0 ? 2 : locale.getCountry().length() == 0 ? 1 : 0;
                do {
                    Object next = sequenceIterator.next();
                    Locale locale2 = (Locale) next;
                    int i2 = ObjectUtils.equal(locale2, localeForLanguageTag) ? 4 : ObjectUtils.equal(locale2.getCountry(), localeForLanguageTag.getCountry()) ? 3 : locale2.getScript().length() > 0 ? 2 : locale2.getCountry().length() == 0 ? 1 : 0;
                    if (i < i2) {
                        objNext = next;
                        i = i2;
                    }
                } while (sequenceIterator.hasNext());
            }
        }
        // A single candidate is taken without scoring, and an empty sequence leaves null, which
        // reports UNAVAILABLE.
        Locale locale3 = (Locale) objNext;
        String languageTag = locale3 != null ? locale3.toLanguageTag() : null;
        if (languageTag == null) {
            this.owner.reportOutcome(errorOutcome);
            return;
        }
        try {
            // The chosen tag is put into the caller's intent under the language extra before
            // listening starts.
            this.recognizer.startListening(intent.putExtra("android.speech.extra.LANGUAGE", languageTag));
            FileRenderer fileRenderer = this.owner;
            // The coroutine is launched only after startListening returns, and its Job is kept on
            // the owner.
            Job jobLaunch$default = CoroutineLauncher.launch(fileRenderer.scope, Dispatchers.getDefault(), null, new CoroutineTask(fileRenderer, this.pfd, null, 1), 2);
            fileRenderer.recognitionJob = jobLaunch$default;
        } catch (Exception e) {
            Logger4.logger.w(e, "Could not start on-device voice memo recognition");
            this.owner.reportOutcome(errorOutcome);
        }
    }
}
