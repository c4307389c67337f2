// The functions that MainActivity calls through javascript: URLs.
function $(id) { return document.getElementById(id); }

function adjustFavVisible(n) {
	$('n').textContent = n;
	$('fav').hidden = n < 1;
}

function adjustFavImage(n) { // 0=notfav, 1=fav
	$('img').src = 'fav_' + n + '.png';
}

function showToastAlert(n, code) { // 0=removed, 1=added
	var toast = $('toast');
	toast.textContent = 'Combination ' + code + (n ? ' added to' : ' removed from') + ' the favourites';
	toast.hidden = false;
	setTimeout(function () { toast.hidden = true; }, 2000);
}

function addFavItem(code) {
	var item = document.createElement('li'), link = document.createElement('a');
	link.href = 'comb_' + code + '.html';
	link.textContent = 'Combination ' + code;
	item.appendChild(link);
	$('list').appendChild(item);
}
