/*
 * The remote desktop viewer's way to the app (NoteEditorHost adds it at document start, after
 * remote-desktop-mobile.js): a bridge call through the "_dsbridge" interface, its answer through
 * the callback stub it names, and the app's onRemoteDesktopEvent messages handed to the viewer.
 */
window.brironexRemoteDesktop = window.brironexRemoteDesktop || {};
(function (viewer) {
  var seq = 0;
  viewer.call = function (method, data, done) {
    var stub = "_dsrd" + (++seq);
    window[stub] = function (reply) { done(JSON.parse(reply)); };
    _dsbridge.call(method, JSON.stringify({ data: data, _dscbstub: stub }));
  };
  // Taken over once the page's own scripts have set theirs.
  document.addEventListener("DOMContentLoaded", function () {
    var previous = window._handleMessageFromNative;
    window._handleMessageFromNative = function (message) {
      if (message.method === "onRemoteDesktopEvent" && viewer.onEvent) viewer.onEvent(JSON.parse(message.data)[0]);
      else if (previous) previous(message);
    };
  });
})(window.brironexRemoteDesktop);
