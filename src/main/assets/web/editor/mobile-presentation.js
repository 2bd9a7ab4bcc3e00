// Presentation controls for the office reader's exported page: its slides are the .krl-page-wrap blocks.
(function () {
  function slides() { return document.querySelectorAll('.krl-page-wrap'); }
  // Slide numbers start at 1, as pages do in a reader location.
  window.brironexGoToSlide = function (number) {
    var slide = slides()[number - 1];
    if (slide) slide.scrollIntoView();
    return !!slide;
  };
  window.brironexShowPresentationControls = function (language) {
    document.documentElement.lang = language;
  };
  if (window.mobilePresentation) {
    // The reader's progress (MessageListenerAdapter kind 14): no slides (total 0) makes the app fall back.
    window.mobilePresentation.postMessage(JSON.stringify({ total: slides().length, current: 1 }));
  }
})();
