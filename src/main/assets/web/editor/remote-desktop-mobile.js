/*
 * The remote desktop viewer (the page's #/remote-desktop route; NoteEditorHost adds it at document
 * start): it asks the app for a session on the desktop named by desktop_device_id
 * (connectRemoteDesktop) and shows the desktop's screen, which the app's tunnel on 127.0.0.1
 * serves at the session's url, over the whole page; it closes the session when the page goes
 * (closeRemoteDesktop), says when the app reports it closed, and connects again on resume.
 */
window.brironexRemoteDesktop = window.brironexRemoteDesktop || {};
(function (viewer) {
  if (window !== window.top || location.hash !== "#/remote-desktop") return;
  var deviceId = new URLSearchParams(location.search).get("desktop_device_id") || "";
  var session = null, screen, status;
  function connect() {
    status.textContent = "Connecting\u2026";
    viewer.call("connectRemoteDesktop", { deviceId: deviceId }, function (reply) {
      if (reply.code !== 200) { status.textContent = reply.message || "Could not connect"; return; }
      session = reply.data;
      status.textContent = session.deviceName;
      screen.src = session.url;
    });
  }
  viewer.onEvent = function (event) {
    if (event.type === "closed" && session && event.id === session.id) {
      session = null;
      screen.removeAttribute("src");
      status.textContent = event.error_code || "Closed";
    } else if (event.type === "resume" && !session) {
      connect();
    }
  };
  document.addEventListener("DOMContentLoaded", function () {
    document.body.innerHTML = "";
    document.body.style.margin = "0";
    status = document.body.appendChild(document.createElement("div"));
    status.style.cssText = "font:14px sans-serif;padding:4px 8px;color:#202124;background:#ffffff";
    screen = document.body.appendChild(document.createElement("iframe"));
    screen.style.cssText = "border:0;width:100%;height:calc(100vh - 24px)";
    connect();
  });
  window.addEventListener("pagehide", function () {
    if (session) viewer.call("closeRemoteDesktop", { id: session.id }, function () {});
  });
})(window.brironexRemoteDesktop);
