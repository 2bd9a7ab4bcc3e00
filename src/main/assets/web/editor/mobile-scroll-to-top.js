// Evaluated in an embedded desktop page before window.brironexScrollToTop?.() (WebViewRegistry.scrollToTop).
window.brironexScrollToTop = window.brironexScrollToTop || (() => window.scrollTo({top: 0, behavior: 'smooth'}));
