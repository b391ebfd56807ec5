document.addEventListener('click', function (e) {
  var a = e.target.closest ? e.target.closest('a[data-article]') : null;
  if (a) { e.preventDefault(); App.openArticle(a.getAttribute('data-article')); }
});
